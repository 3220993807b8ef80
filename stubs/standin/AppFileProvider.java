package standin;

import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * Stand-in for another app's file provider (the clone app's AppFileProvider, which is not here):
 * serves the files under this app's files folder, the URI's path taken below it, opened in the
 * mode asked for. Tests register it under the authority they use.
 */
public class AppFileProvider extends ProviderBase {
    /**
     * ContentProvider.openAssetFile hands on to this, so both opens serve the same file.
     */
    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        File file = new File(getContext().getFilesDir(), uri.getPath());
        return ParcelFileDescriptor.open(file, ParcelFileDescriptor.parseMode(mode));
    }
}
