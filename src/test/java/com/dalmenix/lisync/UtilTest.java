/*
 * Covers the static helpers in Util and RootUtil against Robolectric shadows: shell commands,
 * device identity, storage paths, file names, permissions, a device-bound key and checks on
 * installed packages. Most steps set a shadow value and then read it back through Util, so within
 * a test the order of setting and asserting matters.
 */
package com.dalmenix.lisync;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.galraria.io.FileHelper;

import java.io.ByteArrayOutputStream;
import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowEnvironment;

import standin.AppFileProvider;

@RunWith(RobolectricTestRunner.class)
public class UtilTest {
    /**
     * Hex form of a package signature that the check methods accept; a package signed with other
     * bytes gives 0.
     */
    private static final String SIGNATURE = "3082025f308201c80209008d218925118e5780300d06092a864886f70d01010b05003074310b300906035504061302434e310b300906035504080c024744310b300906035504070c02475a310c300a060355040a0c03736863310c300a060355040b0c03736863310c300a06035504030c037368633121301f06092a864886f70d01090116126863736f6e67383340676d61696c2e636f6d301e170d3139303331373034303534395a170d3436303830313034303534395a3074310b300906035504061302434e310b300906035504080c024744310b300906035504070c02475a310c300a060355040a0c03736863310c300a060355040b0c03736863310c300a06035504030c037368633121301f06092a864886f70d01090116126863736f6e67383340676d61696c2e636f6d30819f300d06092a864886f70d010101050003818d0030818902818100cb69d65638d3f67d63191a90dcf093440bc983ee08d249a7abfd747e57d30f56e32b8c6a9ec3d57dd2db0ed1838daff618ba5b9463c6af73fbbda75895e5b367adb696f8d3ce2a3f90a03432549da81efb8cafad5af0a30b39f2137127ab20cb80ff15b2d5cb9a681b0a8fe31be3d823a9e4cc6dd23b8c02b8ddd151a6689b790203010001300d06092a864886f70d01010b05000381810070a3ece976b7799f6e37a17b20eefd2a5da7ea60e9ca46fc09295700255a26a91f3f90fc5f8b58226687a7ad4369ee36715ca0f6cce1dfcbab0459eadb58130657a6e59071db9219d9a657d4ac5654a312f65119acedc4503d9870e6de205a5ea8eaa6b764c1d995366f247e7f4b107ed73bdc593e54d7403ef4299a15ca775f";
    private Application m_app = RuntimeEnvironment.getApplication();

    /**
     * The timeout bounds the test if a command never returns.
     */
    @Test(timeout = 60000)
    public void rootCommands() {
        assertTrue(RootUtil.canRunRootCommands());
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // executeCmd returns the command's exit status, 0 here and 1 for false, and copies
        // standard output into the stream when one is given.
        assertEquals(0, RootUtil.executeCmd("echo hello", out));
        assertEquals("hello\n", out.toString());
        assertEquals(1, RootUtil.executeCmd("false"));
        // More output than a pipe holds, on either stream, must not block the shell.
        out.reset();
        assertEquals(0, RootUtil.executeCmd("seq 20000", out));
        // seq prints 1 to 20000, each followed by a newline: 9×2 + 90×3 + 900×4 + 9000×5 + 10001×6
        // = 18 + 270 + 3600 + 45000 + 60006 = 108894 bytes.
        assertEquals(108894, out.size());
        assertEquals(0, RootUtil.executeCmd("seq 20000 >&2"));
    }

    @Test
    public void deviceFacts() {
        ShadowBuild.setManufacturer("Acme");
        ShadowBuild.setModel("Phone 1");
        assertEquals("Acme Phone 1", Util.getDeviceModel());
        ShadowBuild.setManufacturer(" ");
        ShadowBuild.setModel("");
        // A blank manufacturer and an empty model fall back to the fixed name.
        assertEquals("Android Device", Util.getDeviceModel());

        // Without the phone-state permission the ID does not come from the telephony service, yet
        // it still has 15 digits starting with 35.
        assertTrue(Util.getDeviceID(m_app).matches("35[0-9]{13}"));
        shadowOf(m_app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        shadowOf((TelephonyManager) m_app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("490154203237518");
        assertEquals("490154203237518", Util.getDeviceID(m_app));

        assertEquals(Integer.valueOf(1), Util.getVersion(m_app));
        assertFalse(Util.is64Cpu());
    }

    @Test
    public void storageAndFileNames() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        // With storage removed the root is an empty string, and getSDCardDir throws with the app's
        // no-card message.
        assertEquals("", Util.getExternalStorageRoot());
        try {
            Util.getSDCardDir(m_app);
            throw new AssertionError("no card, no dir");
        } catch (Exception e) {
            assertEquals(m_app.getString(R.string.tips_no_external_sdcard), e.getMessage());
        }
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        String root = Environment.getExternalStorageDirectory().getAbsolutePath();
        assertEquals(root, Util.getExternalStorageRoot());
        // Mounted storage gives the same root with a trailing slash.
        assertEquals(root + "/", Util.getSDCardDir(m_app));

        // Only the last path part is used, so the dot in the directory name "b.c" is ignored; an
        // empty path gives the default.
        assertEquals("file", Util.getFileNameWithoutExt("/a/b.c/file", "x"));
        assertEquals("y", Util.getFileNameWithoutExt("/x/y.txt", "x"));
        assertEquals("x", Util.getFileNameWithoutExt("", "x"));
        // Only the last extension is taken, dot included; a name with no dot gets the default.
        assertEquals(".gz", Util.getFileNameExt("a.tar.gz", ".bin"));
        assertEquals(".bin", Util.getFileNameExt("abc", ".bin"));
        // The characters : * ? < > | and the outer spaces are dropped, leaving abc.txt.
        assertEquals("abc.txt", Util.formatFileName(" a:b*?<c>|.txt "));
    }

    @Test
    public void permissions() {
        assertFalse(Util.checkPermission(m_app, Manifest.permission.CAMERA));
        shadowOf(m_app).grantPermissions(Manifest.permission.CAMERA);
        assertTrue(Util.checkPermission(m_app, Manifest.permission.CAMERA));

        Activity activity = Robolectric.setupActivity(Activity.class);
        Util.requestPermission(activity, Manifest.permission.READ_PHONE_STATE, 7);
        assertEquals(7, shadowOf(activity).getLastRequestedPermission().requestCode);
        assertArrayEquals(new String[] {Manifest.permission.READ_PHONE_STATE},
                shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        // The tip embeds the app label and the permission name given.
        assertEquals("Please go Settings => Apps => " + m_app.getString(R.string.app_name)
                + " => Permissions to enable \"Storage Permission\" option.", Util.enlablePermissionTips(m_app, "Storage"));
    }

    @Test
    public void keyFollowsDeviceId() {
        Settings.Secure.putString(m_app.getContentResolver(), Settings.Secure.ANDROID_ID, "abc");
        // The key is 16 bytes, the same on repeated calls with one ANDROID_ID and different once
        // that ID changes.
        byte[] key = Util.genLineInfoKey(m_app);
        assertEquals(16, key.length);
        assertArrayEquals(key, Util.genLineInfoKey(m_app));
        Settings.Secure.putString(m_app.getContentResolver(), Settings.Secure.ANDROID_ID, "abd");
        assertFalse(java.util.Arrays.equals(key, Util.genLineInfoKey(m_app)));
    }

    /**
     * Registers the package with the shadow package manager; installing a name again is what the
     * later checks see.
     */
    private void install(String name, int versionCode, String signature) {
        PackageInfo info = new PackageInfo();
        info.packageName = name;
        info.versionCode = versionCode;
        info.signatures = new Signature[] {new Signature(signature)};
        shadowOf(m_app.getPackageManager()).installPackage(info);
    }

    @Test
    public void cloneAppChecks() throws Exception {
        // The check gives -1 when the package is absent, 0 when its signature differs, and 1 when
        // it matches.
        assertEquals(-1, Util.checkLbeParallelSignature(m_app));
        assertEquals(0, Util.getPackageVersion(m_app, "com.lbe.parallel.intl"));
        // With the package absent the authority has no suffix; once version 10000 is installed it
        // gains the 64 suffix.
        assertEquals("com.lbe.parallel.AppFileProvider", Util.parallelAppFileProviderName(m_app));
        install("com.lbe.parallel.intl", 10000, "3082");
        assertEquals(0, Util.checkLbeParallelSignature(m_app));
        install("com.lbe.parallel.intl", 10000, SIGNATURE);
        assertEquals(SIGNATURE, Util.getPackageSignatureStr(m_app, "com.lbe.parallel.intl"));
        assertEquals(1, Util.checkLbeParallelSignature(m_app));
        assertEquals(10000, Util.getPackageVersion(m_app, "com.lbe.parallel.intl"));
        assertEquals("com.lbe.parallel.AppFileProvider64", Util.parallelAppFileProviderName(m_app));
        assertEquals(-1, Util.checkLbeParallelSignature64(m_app));
        install("com.lbe.parallel.intl.arm64", 1, SIGNATURE);
        assertEquals(1, Util.checkLbeParallelSignature64(m_app));
        // The signature hex is upper-cased here and still matches, so this comparison ignores
        // case.
        install("com.excelliance.multiaccounts", 1, SIGNATURE.toUpperCase());
        assertEquals(1, Util.checkMultiAccountsSignature(m_app));

        Robolectric.setupContentProvider(AppFileProvider.class, "com.lbe.parallel.AppFileProvider64");
        // The provider is registered but serves no database file yet, so the check is false;
        // writing one byte at the path it serves makes it true.
        assertFalse(Util.hasFLineDb(m_app));
        File db = new File(m_app.getFilesDir(), "parallel_intl/0/jp.naver.line.android/databases/naver_line");
        db.getParentFile().mkdirs();
        FileHelper.WriteAllBytes(db.getPath(), new byte[] {1}, false);
        assertTrue(Util.hasFLineDb(m_app));
    }
}
