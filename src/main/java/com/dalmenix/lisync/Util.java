package com.dalmenix.lisync;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.galraria.io.PathHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

public final class Util {
    public static String getDeviceModel() {
        String model = (Build.MANUFACTURER + " " + Build.MODEL).trim();
        // Trimming first means two blank Build fields also give the fallback name.
        return "".equals(model) ? "Android Device" : model;
    }

    static String PseudoID() {
        // One digit per Build field (its length mod 10), 13 digits in all; the "35" prefix makes
        // 15, the length of an IMEI.
        String digits = "" + Build.BOARD.length()%10+ Build.BRAND.length()%10 +
                Build.CPU_ABI.length()%10 + Build.DEVICE.length()%10 +
                Build.DISPLAY.length()%10 + Build.HOST.length()%10 +
                Build.ID.length()%10 + Build.MANUFACTURER.length()%10 +
                Build.MODEL.length()%10 + Build.PRODUCT.length()%10 +
                Build.TAGS.length()%10 + Build.TYPE.length()%10 +
                Build.USER.length()%10 ; //13 digits
        return "35" + digits;
    }

    /**
     * Falls back to PseudoID when there is no telephony service, when the ID is null, or when
     * reading it throws SecurityException.
     */
    static String getDeviceID(Context context) {
        TelephonyManager tm = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
        if (tm != null) {
            try {
                String deviceid = tm.getDeviceId();
                return null == deviceid? PseudoID() : deviceid;
            } catch (SecurityException e) {
                return PseudoID();
            }
        }
        return PseudoID();
    }

    static Integer getVersion(Context context) {
        PackageManager pm = context.getPackageManager();
        try {
            PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
            return pi.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // A version of 0 stands for "package not found".
            return 0;
        }
    }
    public static String getSDCardDir(Context context) throws Exception {
        String path = PathHelper.getFirstExternDir(true);
        if (null == path) {
            // The message is the localized no-SD-card text, for showing to the user.
            throw new Exception(context.getString(R.string.tips_no_external_sdcard));
        }
        return path;
    }
    public static String getExternalStorageRoot() {
        String sdcard = "";
        try {
            File sdDir = Environment.getExternalStorageDirectory();
            String sdCardState = Environment.getExternalStorageState();
            // Gives "" unless the storage is mounted; any exception also leaves "".
            sdcard = sdDir != null && Environment.MEDIA_MOUNTED.equals(sdCardState) ?
                sdDir.getAbsolutePath() : "";
        } catch (Exception e) {
        }
        return sdcard;
    }

    public static String getFileNameWithoutExt(String path, String defaultName) {
        String filename = null;
        try {
          if (null == path || 0 == path.length()) {
              return defaultName;
          }
          int slash = path.lastIndexOf('/');
          int dot = path.lastIndexOf('.');
          // A dot before the last slash belongs to a directory, so no extension is cut:
          // "/a/b.c/file" gives "file" and "/x/y.txt" gives "y".
          int endpos = (dot < 0 || dot < slash) ? path.length() : dot;
          // A name that starts with a dot yields "": ".bashrc" gives "".
          filename = path.substring(slash + 1, endpos);
        } catch (IndexOutOfBoundsException e) {
            filename = path;
        }
        return filename;
    }
    public static String getFileNameExt(String filename, String defaultExt) {
        String ext = defaultExt;
        if (null == filename || 0 == filename.length()) {
            return ext;
        }
        int dot = filename.lastIndexOf('.');
        if (dot >= 0) {
            // The result keeps the dot and only the last suffix: "a.tar.gz" gives ".gz".
            ext = filename.substring(dot);
        }
        return ext;
    }
    public static String formatFileName(String fileName) {
        if (null == fileName) {
            return "";
        }
        // Drops every \ / : * ? " < > | character, then trims the outer whitespace.
        return fileName.replaceAll("[\\\\/:*?\"<>|]", "").trim();
    }

    static String getIPInfo(Context ctx) {
        WifiManager wifiManager = (WifiManager)ctx.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (wifiManager != null){
            int ip = wifiManager.getConnectionInfo().getIpAddress();
            // An address of 0 is taken as no Wi-Fi connection.
            if(ip != 0){
                // getIpAddress packs the first octet in the low byte, so 0x0100A8C0 prints as
                // 192.168.0.1.
                return String.format(ctx.getString(R.string.lb_sync_wifi_info_s), String.format("%d.%d.%d.%d",
                        (ip & 0xff),
                        (ip >> 8 & 0xff),
                        (ip >> 16 & 0xff),
                        (ip >> 24 & 0xff)));
            }
        }
        return  ctx.getString(R.string.lb_sync_no_wifi_info);
    }

    static boolean checkPermission(Context context, String permission) {
        // Below Android M permissions are granted at install time, so the check reports true.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
        }
        return true;
    }

    static String enlablePermissionTips(Context context, String name) {
        return String.format("Please go Settings => Apps => %s => " +
                        "Permissions to enable \"%s Permission\" option."
                , context.getString(R.string.app_name), name);
    }

    static void requestPermissions(Activity ctx, String[] permissions, int requestCode) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Below M nothing is requested, so no permission result callback will come.
            ctx.requestPermissions(permissions, requestCode);
        }
    }
    static void requestPermission(Activity ctx, String permission, int requestCode) {
        requestPermissions(ctx, new String[]{ permission }, requestCode);
    }

    static byte[] genLineInfoKey(Context ctx) {
        ContentResolver resolver = ctx.getContentResolver();
        String value = Settings.Secure.getString(resolver, Settings.Secure.ANDROID_ID);
        // Only the low 8 bits of the hash reach the key, so every later byte follows from this one
        // value.
        byte type = (byte)value.hashCode();
        byte[] key = new byte[16];
        long t1 = -71;
        key[0] = type;
        key[1] = (byte)(type + t1);
        key[2] = (byte)(key[1] + t1);
        for (int i = 3; i < key.length; i++) {
            // Each byte is built from the bytes three and two places back, so key[0] to key[2]
            // must be set before this loop.
            key[i] = (byte)(key[i - 3] ^ key[i - 2] ^ t1 ^ i);
        }
        byte[] newKey = key.clone();
        long longHash = -7;
        int index = 0;
        t1 = 15485863;
        for (int i = 0; i < newKey.length; i++) {
            // The mask works as a wrap only because the key length is a power of two; with 16
            // bytes the loop touches indexes 1 to 15, then 0 last.
            index = newKey.length - 1 & (index + 1);
            // newKey holds signed bytes, so each product here can be negative.
            long next = newKey[index] * t1 + longHash;
            // Keeps bits 32 to 39 of next as a signed byte, and carries it into the following
            // byte's step.
            longHash = (byte)(next >> 32);
            int tIndex = (int)(next + longHash);
            if (tIndex < longHash) {
                tIndex++;
                longHash++;
            }
            newKey[index] = (byte)(-2 - tIndex);
        }
        return newKey;
    }

    static String getPackageSignatureStr(Context context, String packageName) {
        try {
            PackageManager packageManager = context.getPackageManager();
            if (packageManager == null) {
                return "";
            }
            PackageInfo packageInfo = packageManager.getPackageInfo(packageName,
                    PackageManager.GET_SIGNATURES);
            if (packageInfo != null && packageInfo.signatures != null && packageInfo.signatures.length >= 1) {
                Signature sign = packageInfo.signatures[0];
                // Only the first signer is used; an absent package or an empty signer list gives
                // "".
                return sign.toCharsString();
            }
        } catch (PackageManager.NameNotFoundException ignored) {
        }
        return "";
    }

    private static byte[] readELFHeaderIdentArray(File file) {
        if (null != file && file.exists()) {
            FileInputStream is = null;
            try {
                is = new FileInputStream(file);
                // Reads the 16-byte ELF identification block; byte 4 holds the class (1 for
                // 32-bit, 2 for 64-bit).
                byte[] ident = new byte[16];
                int size = is.read(ident, 0, ident.length);
                // A short read returns null, because a single read call may deliver fewer than 16
                // bytes.
                if (ident.length == size) {
                    return ident;
                }
            } catch (Throwable e) {
                // unreadable header: reported as null
            } finally {
                try {
                    if (null != is) {
                        is.close();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }
    // 判断是否支持64位
    //  1.检查32啊的库是否是64位的，是返回true，否检查64位的库，是返回true
    //  2.无法检查到系统库的认为是64位
    static boolean is64Cpu() {
        final int EI_CLASS = 4;
        final int ELFCLASS32 = 1;
        final int ELFCLASS64 = 2;
        byte[] ident;
        File elf;
        elf = new File("/system/lib/libc.so");
        if (elf.exists()) {
            ident = readELFHeaderIdentArray(elf);
            // A header that cannot be read counts as 64-bit, and so does a 64-bit libc found under
            // /system/lib.
            if (null == ident || ident[EI_CLASS] == ELFCLASS64) {
                return true;
            }
        }
        elf = new File("/system/lib64/libc.so");
        if (elf.exists()) {
            ident = readELFHeaderIdentArray(elf);
            if (null == ident || ident[EI_CLASS] == ELFCLASS64) {
                return true;
            }
        }
        // Reached only when neither libc exists or each one read as 32-bit.
        return false;
    }
    static int checkLbeParallelSignature(Context context) {
        // -1: no installed, 0: Invalid, 1: Valid
        String NEW_LBEPARALLEL = "3082025f308201c80209008d218925118e5780300d06092a864886f70d01010b05003074310b300906035504061302434e310b300906035504080c024744310b300906035504070c02475a310c300a060355040a0c03736863310c300a060355040b0c03736863310c300a06035504030c037368633121301f06092a864886f70d01090116126863736f6e67383340676d61696c2e636f6d301e170d3139303331373034303534395a170d3436303830313034303534395a3074310b300906035504061302434e310b300906035504080c024744310b300906035504070c02475a310c300a060355040a0c03736863310c300a060355040b0c03736863310c300a06035504030c037368633121301f06092a864886f70d01090116126863736f6e67383340676d61696c2e636f6d30819f300d06092a864886f70d010101050003818d0030818902818100cb69d65638d3f67d63191a90dcf093440bc983ee08d249a7abfd747e57d30f56e32b8c6a9ec3d57dd2db0ed1838daff618ba5b9463c6af73fbbda75895e5b367adb696f8d3ce2a3f90a03432549da81efb8cafad5af0a30b39f2137127ab20cb80ff15b2d5cb9a681b0a8fe31be3d823a9e4cc6dd23b8c02b8ddd151a6689b790203010001300d06092a864886f70d01010b05000381810070a3ece976b7799f6e37a17b20eefd2a5da7ea60e9ca46fc09295700255a26a91f3f90fc5f8b58226687a7ad4369ee36715ca0f6cce1dfcbab0459eadb58130657a6e59071db9219d9a657d4ac5654a312f65119acedc4503d9870e6de205a5ea8eaa6b764c1d995366f247e7f4b107ed73bdc593e54d7403ef4299a15ca775f";
        String signature = getPackageSignatureStr(context, "com.lbe.parallel.intl");
        if (null != signature && !(signature.isEmpty())) {
            // The hex form is compared without regard to case; 1 on a match, 0 on a mismatch, -1
            // when no signature came back.
            return NEW_LBEPARALLEL.equalsIgnoreCase(signature)? 1 : 0;
        }
        return -1;
    }
    static int checkLbeParallelSignature64(Context context) {
        // -1: no installed, 0: Invalid, 1: Valid
        String NEW_LBEPARALLEL = "3082025f308201c80209008d218925118e5780300d06092a864886f70d01010b05003074310b300906035504061302434e310b300906035504080c024744310b300906035504070c02475a310c300a060355040a0c03736863310c300a060355040b0c03736863310c300a06035504030c037368633121301f06092a864886f70d01090116126863736f6e67383340676d61696c2e636f6d301e170d3139303331373034303534395a170d3436303830313034303534395a3074310b300906035504061302434e310b300906035504080c024744310b300906035504070c02475a310c300a060355040a0c03736863310c300a060355040b0c03736863310c300a06035504030c037368633121301f06092a864886f70d01090116126863736f6e67383340676d61696c2e636f6d30819f300d06092a864886f70d010101050003818d0030818902818100cb69d65638d3f67d63191a90dcf093440bc983ee08d249a7abfd747e57d30f56e32b8c6a9ec3d57dd2db0ed1838daff618ba5b9463c6af73fbbda75895e5b367adb696f8d3ce2a3f90a03432549da81efb8cafad5af0a30b39f2137127ab20cb80ff15b2d5cb9a681b0a8fe31be3d823a9e4cc6dd23b8c02b8ddd151a6689b790203010001300d06092a864886f70d01010b05000381810070a3ece976b7799f6e37a17b20eefd2a5da7ea60e9ca46fc09295700255a26a91f3f90fc5f8b58226687a7ad4369ee36715ca0f6cce1dfcbab0459eadb58130657a6e59071db9219d9a657d4ac5654a312f65119acedc4503d9870e6de205a5ea8eaa6b764c1d995366f247e7f4b107ed73bdc593e54d7403ef4299a15ca775f";
        String signature = getPackageSignatureStr(context, "com.lbe.parallel.intl.arm64");
        if (null != signature && !(signature.isEmpty())) {
            return NEW_LBEPARALLEL.equalsIgnoreCase(signature)? 1 : 0;
        }
        return -1;
    }

    static int checkMultiAccountsSignature(Context context) {
        // -1: no installed, 0: Invalid, 1: Valid
        String NEW_MULTIACCOUNTS = "3082025f308201c80209008d218925118e5780300d06092a864886f70d01010b05003074310b300906035504061302434e310b300906035504080c024744310b300906035504070c02475a310c300a060355040a0c03736863310c300a060355040b0c03736863310c300a06035504030c037368633121301f06092a864886f70d01090116126863736f6e67383340676d61696c2e636f6d301e170d3139303331373034303534395a170d3436303830313034303534395a3074310b300906035504061302434e310b300906035504080c024744310b300906035504070c02475a310c300a060355040a0c03736863310c300a060355040b0c03736863310c300a06035504030c037368633121301f06092a864886f70d01090116126863736f6e67383340676d61696c2e636f6d30819f300d06092a864886f70d010101050003818d0030818902818100cb69d65638d3f67d63191a90dcf093440bc983ee08d249a7abfd747e57d30f56e32b8c6a9ec3d57dd2db0ed1838daff618ba5b9463c6af73fbbda75895e5b367adb696f8d3ce2a3f90a03432549da81efb8cafad5af0a30b39f2137127ab20cb80ff15b2d5cb9a681b0a8fe31be3d823a9e4cc6dd23b8c02b8ddd151a6689b790203010001300d06092a864886f70d01010b05000381810070a3ece976b7799f6e37a17b20eefd2a5da7ea60e9ca46fc09295700255a26a91f3f90fc5f8b58226687a7ad4369ee36715ca0f6cce1dfcbab0459eadb58130657a6e59071db9219d9a657d4ac5654a312f65119acedc4503d9870e6de205a5ea8eaa6b764c1d995366f247e7f4b107ed73bdc593e54d7403ef4299a15ca775f";
        String signature = getPackageSignatureStr(context, "com.excelliance.multiaccounts");
        if (null != signature && !(signature.isEmpty())) {
            return NEW_MULTIACCOUNTS.equalsIgnoreCase(signature)? 1 : 0;
        }
        return -1;
    }
    static int getPackageVersion(Context context, String packageName) {
        // 0: not installed or unknown, N: version code
        try {
            PackageManager packageManager = context.getPackageManager();
            if (packageManager == null) {
                // Returns 0 for every failure, so callers cannot tell "unknown" from "not
                // installed".
                return 0;
            }
            PackageInfo packageInfo = packageManager.getPackageInfo(packageName,
                    0);
            if (packageInfo == null) {
                return 0;
            }
            return packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException ignored) {
        }
        return 0;
    }
    static String parallelAppFileProviderName(Context context) {
        int version = Util.getPackageVersion(context, "com.lbe.parallel.intl");
        Log.i("com.dalmenix", String.format("com.lbe.parallel.intl version code: %d", version));
        // A version code of 0 means not installed, and it selects the default authority, not the
        // 64 one.
        return version != 0 && version < 10891? "com.lbe.parallel.AppFileProvider64" : "com.lbe.parallel.AppFileProvider";
    }
    static boolean hasFLineDb(Context context) {
        try {
            String filePath = "content://" + parallelAppFileProviderName(context) + "/parallel_intl/0/jp.naver.line.android/databases/naver_line";
            ContentResolver resolver = context.getContentResolver();
            Uri uri = Uri.parse(filePath);
            // Only FileNotFoundException means absent; any other exception from the open reaches
            // the caller. The descriptor is only looked for, so it is closed at once.
            AssetFileDescriptor afd = resolver.openAssetFileDescriptor(uri, "r");
            if (afd != null) {
                afd.close();
            }
            return true;
        } catch (FileNotFoundException e) {
            return false;
        } catch (IOException e) {
            // Only the close failed, after the file was found.
            return true;
        }
    }
}
