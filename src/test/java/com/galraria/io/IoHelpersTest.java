/*
 * Tests the I/O helpers of com.galraria: Base64 decoding, whole-file reads and writes, opening a
 * file by MIME type, path splitting and directory handling on shadow external storage, and a
 * buffered stream that counts the bytes it writes.
 */
package com.galraria.io;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Environment;

import com.galraria.base64.Base64Decoder;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.channels.Channels;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class IoHelpersTest {
    @Rule
    public TemporaryFolder m_tmp = new TemporaryFolder();
    private Application m_app = RuntimeEnvironment.getApplication();

    @Test
    public void base64() throws Exception {
        // Padding is optional: "QUI=" and "QQ" both decode, and line breaks inside the text are
        // skipped.
        assertArrayEquals("AB".getBytes(), Base64Decoder.decode("QUI="));
        assertArrayEquals("A".getBytes(), Base64Decoder.decode("QQ"));
        assertArrayEquals("ABCDEF".getBytes(), Base64Decoder.decode("QUJD\r\nREVG"));
        assertEquals("日本", Base64Decoder.decode("5pel5pys", "utf-8"));
        // Empty input gives null, not an empty array.
        assertNull(Base64Decoder.decode(""));
        assertEquals(2, Base64Decoder.getValidLen("QUI="));
        // "QUI=" gives 2, but the same group without its pad gives 0.
        assertEquals(0, Base64Decoder.getValidLen("QUI"));
    }

    @Test
    public void fileHelper() throws Exception {
        String path = m_tmp.getRoot() + "/a.txt";
        FileHelper.WriteAllText(path, "ab", "utf-8", false);
        // Append mode puts the second write after the first.
        FileHelper.WriteAllText(path, "日", "utf-8", true);
        assertEquals("ab日", FileHelper.ReadAllText(path, "utf-8"));
        // The reader must also work on a plain stream built from a channel, not only on a file
        // path.
        InputStream pipe = Channels.newInputStream(Channels.newChannel(new ByteArrayInputStream("ab日".getBytes("utf-8"))));
        assertEquals("ab日", FileHelper.ReadAllText(pipe, "utf-8"));
        FileHelper.WriteAllBytes(path, new byte[] {1, 2, 3}, false);
        FileHelper.WriteAllBytes(path, new byte[] {4}, true);
        FileHelper.copyFile(new File(path), m_tmp.getRoot() + "/b.bin", 3);
        assertArrayEquals(new byte[] {1, 2, 3, 4}, FileHelper.ReadAllBytes(m_tmp.getRoot() + "/b.bin"));

        assertEquals("application/pdf", FileHelper.getSysOpenFileIntent(m_app, "/a/b.PDF").getType());
        assertEquals("*/*", FileHelper.getSysOpenFileIntent(m_app, "/a/b.xyz").getType());
        assertEquals("*/*", FileHelper.getSysOpenFileIntent(m_app, "/a/README").getType());
        FileHelper.sysOpenFile(m_app, "/sdcard/a.txt");
        Intent opened = shadowOf(m_app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("file:///sdcard/a.txt", opened.getDataString());
        assertEquals("text/plain", opened.getType());
        // The view intent is started from the application context, which needs the new-task flag.
        assertTrue((opened.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    @Test
    public void pathHelper() {
        // getFileExt lower-cases the last extension, getFileName returns empty for a path with no
        // slash, and getDir keeps the trailing slash.
        assertEquals(".gz", PathHelper.getFileExt("a.tar.GZ"));
        assertEquals("a.txt", PathHelper.getFileName("/mnt/a.txt"));
        assertEquals("", PathHelper.getFileName("a.txt"));
        assertEquals("test", PathHelper.getFileNameWithoutExt("/mnt/sdcard/test.txt"));
        assertEquals("/mnt/", PathHelper.getDir("/mnt/a.txt"));

        File dir = new File(m_tmp.getRoot(), "x/y");
        assertTrue(PathHelper.createDirectory(dir.getPath()));
        assertTrue(new File(dir, "f").mkdir());
        // The directory is removed together with the folder nested inside it.
        assertTrue(PathHelper.deleteFileOrDirectory(dir.getParentFile()));
        assertFalse(dir.getParentFile().exists());

        String card = Environment.getExternalStorageDirectory().getPath() + "/";
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED_READ_ONLY);
        // Read-only media is refused when writable storage is required and returned otherwise.
        assertNull(PathHelper.getFirstExternDir(true));
        assertEquals(card, PathHelper.getFirstExternDir(false));
        // With the card read-only, the save directory falls back to the app's files directory.
        assertEquals(m_app.getFilesDir().getPath() + "/", PathHelper.getAppSaveDir(m_app, "/save", true));
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Once mounted writable, the save directory is the card path plus the relative name
        // without its leading slash, and it is created.
        assertEquals(card + "save/", PathHelper.getAppSaveDir(m_app, "/save", true));
        assertTrue(new File(card + "save").isDirectory());
    }

    @Test
    public void bufferedStreamCountsWrites() throws Exception {
        ByteArrayOutputStream sink = new ByteArrayOutputStream();
        SHCBufferedOutputStream out = new SHCBufferedOutputStream(sink, 4);
        out.write(1);
        out.write(new byte[] {2, 3}, 0, 2);
        // Three bytes fit in the 4-byte buffer, so nothing reaches the sink yet.
        assertEquals(0, sink.size());
        out.write(new byte[] {4, 5, 6, 7, 8}, 0, 5);
        out.write(9);
        // The 5-byte write exceeds the buffer, so the held bytes are flushed and the new ones pass
        // straight through; byte 9 waits for flush.
        assertArrayEquals(new byte[] {1, 2, 3, 4, 5, 6, 7, 8}, sink.toByteArray());
        out.flush();
        assertEquals(9, sink.size());
        // totalWritten counts every byte given to the stream, 9 here.
        assertEquals(9, out.totalWritten());
    }
}
