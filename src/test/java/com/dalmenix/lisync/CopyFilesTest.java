/*
 * Exercises file copying in two forms: CopyFilesService started by an intent, and CopyFilesThread
 * run directly with an end callback. Sources and destinations mix plain paths with content URIs
 * served by the AppFileProvider class registered in setUp, whose files sit in the app's files
 * directory. Each test compares copied bytes, and the thread tests read the outcome from m_end,
 * which the callback fills as {success, error}.
 */
package com.dalmenix.lisync;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.galraria.io.FileHelper;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Random;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.AppFileProvider;

@RunWith(RobolectricTestRunner.class)
public class CopyFilesTest {
    /**
     * The part after this prefix names a file in the app's files directory, as served by the
     * provider registered in setUp.
     */
    private static final String PROVIDER = "content://com.lbe.parallel.AppFileProvider/";
    @Rule
    public TemporaryFolder m_tmp = new TemporaryFolder();
    private Application m_app;
    private Object[] m_end;

    @Before
    public void setUp() {
        m_app = RuntimeEnvironment.getApplication();
        Robolectric.setupContentProvider(AppFileProvider.class, "com.lbe.parallel.AppFileProvider");
    }

    /**
     * The generator is seeded with size, so the same size gives the same bytes on every run; the
     * bytes are returned for comparison.
     */
    private static byte[] data(File f, int size) throws Exception {
        byte[] b = new byte[size];
        new Random(size).nextBytes(b);
        FileHelper.WriteAllBytes(f.getPath(), b, false);
        return b;
    }

    private void runThread(CopyFilesThread.Item... items) throws Exception {
        CopyFilesThread t = new CopyFilesThread(m_app, SyncActivity.class, items, (suc, e) -> m_end = new Object[] {suc, e});
        t.start();
        t.join();
        // Draining the main looper after join lets anything posted there, such as the end
        // callback, run before the test asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void serviceCopiesEachItemSkipsMissingAndStops() throws Exception {
        byte[] a = data(m_tmp.newFile("a.bin"), 20000);
        byte[] b = data(new File(m_app.getFilesDir(), "b.db"), 3000);
        ArrayList<CopyFilesService.Item> items = new ArrayList<>(Arrays.asList(
                new CopyFilesService.Item(m_tmp.getRoot() + "/a.bin", m_tmp.getRoot() + "/a.copy"),
                new CopyFilesService.Item(m_tmp.getRoot() + "/none", m_tmp.getRoot() + "/none.copy"),
                new CopyFilesService.Item(PROVIDER + "b.db", m_tmp.getRoot() + "/b.copy"),
                new CopyFilesService.Item(m_tmp.getRoot() + "/a.bin", m_tmp.getRoot() + "/no/dir/a")));
        m_app.startService(new Intent(m_app, CopyFilesService.class).putParcelableArrayListExtra("items", items).putExtra("suc", "Done"));
        // Robolectric records the start request instead of creating the service, so the recorded
        // intent is used to build and start it by hand.
        Intent started = shadowOf(m_app).getNextStartedService();
        CopyFilesService svc = Robolectric.buildService(CopyFilesService.class, started).create().startCommand(0, 1).get();
        // The copy runs off the main thread; this polls at most 100 times, 100 ms apart, about ten
        // seconds, draining the looper each time until the service stops itself.
        for (int i = 0; i < 100 && !shadowOf(svc).isStoppedBySelf(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadowOf(svc).isStoppedBySelf());
        assertArrayEquals(a, FileHelper.ReadAllBytes(m_tmp.getRoot() + "/a.copy"));
        assertArrayEquals(b, FileHelper.ReadAllBytes(m_tmp.getRoot() + "/b.copy"));
        // The missing source is skipped without creating its destination, and the item after it is
        // still copied.
        assertFalse(new File(m_tmp.getRoot(), "none.copy").exists());
        NotificationManager nm = (NotificationManager) m_app.getSystemService(Context.NOTIFICATION_SERVICE);
        // No notification is left once the service has stopped.
        assertTrue(shadowOf(nm).getAllNotifications().isEmpty());
        Intent finish = shadowOf(m_app).getBroadcastIntents().get(0);
        assertEquals(SyncActivity.class.getName() + ".NOTIFICATION_FINISH", finish.getAction());
        // The finish action is the activity class name plus a fixed suffix, and its error text
        // names the exception from a failed item.
        assertTrue(finish.getStringExtra("error").contains("FileNotFoundException"));
    }

    @Test
    public void threadCopiesToProviderAndReportsEnd() throws Exception {
        byte[] a = data(m_tmp.newFile("a.bin"), 10000);
        // The destination already holds 20000 bytes; after the copy it equals the 10000-byte
        // source, so mode "wt" truncates instead of overwriting the start.
        data(new File(m_app.getFilesDir(), "dest.bin"), 20000);
        runThread(new CopyFilesThread.Item(m_tmp.getRoot() + "/a.bin", PROVIDER + "dest.bin", "wt"));
        assertArrayEquals(new Object[] {true, null}, m_end);
        assertArrayEquals(a, FileHelper.ReadAllBytes(new File(m_app.getFilesDir(), "dest.bin").getPath()));
    }

    @Test
    public void threadEncryptsWithWrappedKey() throws Exception {
        byte[] a = data(m_tmp.newFile("a.bin"), 1000);
        byte[] b = data(m_tmp.newFile("b.bin"), 32);
        runThread(new CopyFilesThread.Item(m_tmp.getRoot() + "/a.bin", m_tmp.getRoot() + "/a.enc", true),
                new CopyFilesThread.Item(m_tmp.getRoot() + "/b.bin", m_tmp.getRoot() + "/b.enc", true));
        assertArrayEquals(new Object[] {true, null}, m_end);
        byte[] ea = FileHelper.ReadAllBytes(m_tmp.getRoot() + "/a.enc");
        // Each output is a 128-byte prefix and the data padded to the next multiple of 16: 1000
        // bytes become 1008, and 32 bytes, already a multiple, become 48.
        assertEquals(128 + 1008, ea.length);
        assertEquals(128 + 48, FileHelper.ReadAllBytes(m_tmp.getRoot() + "/b.enc").length);
        // The body differs from the plain bytes, so the data was transformed, not copied.
        assertFalse(Arrays.equals(a, Arrays.copyOfRange(ea, 128, 128 + 1000)));
    }

    @Test
    public void threadReportsFailure() throws Exception {
        data(m_tmp.newFile("a.bin"), 10);
        // The parent directory does not exist, so opening the destination fails and the callback
        // gets false with a FileNotFoundException.
        runThread(new CopyFilesThread.Item(m_tmp.getRoot() + "/a.bin", m_tmp.getRoot() + "/no/dir/a", "wt"));
        assertEquals(false, m_end[0]);
        assertTrue(m_end[1] instanceof FileNotFoundException);
    }
}
