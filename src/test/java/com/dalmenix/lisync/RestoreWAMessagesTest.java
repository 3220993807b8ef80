/*
 * Checks that RestoreWAMessagesThread replaces the messages of a destination database with those
 * of a source and rebuilds chat_list, either by opening the destination file or through a content
 * provider. makeDb builds both databases with the tables the restore touches, and rows flattens a
 * query into one string so whole tables compare at once. The end callback fills m_end, and the
 * failing cases check that the destination keeps its old rows.
 */
package com.dalmenix.lisync;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.MsgStoreProvider;

@RunWith(RobolectricTestRunner.class)
public class RestoreWAMessagesTest {
    /**
     * Full message column list; the failing cases drop mentioned_jids from the source or from the
     * destination so the two no longer match.
     */
    private static final String COLS = "key_remote_jid,key_from_me,key_id,status,data,timestamp,media_url,"
            + "media_mime_type,media_wa_type,media_size,media_name,media_caption,media_hash,media_duration,origin,"
            + "latitude,longitude,thumb_image,remote_resource,received_timestamp,send_timestamp,"
            + "receipt_server_timestamp,receipt_device_timestamp,read_device_timestamp,played_device_timestamp,"
            + "raw_data,recipient_count,participant_hash,starred,quoted_row_id,mentioned_jids";
    /**
     * Chat A has messages in both databases, B only in the source, and C only in the destination.
     */
    private static final String A = "a@s.whatsapp.net", B = "b@s.whatsapp.net", C = "c@s.whatsapp.net";
    private static final String MESSAGES = "select _id, key_remote_jid, timestamp from messages order by _id";
    /**
     * The source's three rows with their own _id values; both destination rows, _id 1 and 7, must
     * be gone after restore.
     */
    private static final String SOURCE_MESSAGES = "1|" + A + "|100;2|" + A + "|300;3|" + B + "|200;";

    @Rule
    public TemporaryFolder m_tmp = new TemporaryFolder();
    private Application m_app = RuntimeEnvironment.getApplication();
    private Object[] m_end;

    /** messages holds _id, key_remote_jid and timestamp for each row. */
    private static String makeDb(String path, String cols, String[] chats, Object... messages) {
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(path, null);
        db.execSQL("create table messages (_id integer primary key," + cols + ")");
        db.execSQL("create table messages_fts (content)");
        db.execSQL("create table chat_list (_id integer primary key, key_remote_jid, sort_timestamp,"
                + " message_table_id, last_message_table_id)");
        // Chat rows get only a jid; sort_timestamp and the message links start null.
        for (String chat : chats) {
            db.execSQL("insert into chat_list (key_remote_jid) values (?)", new Object[] {chat});
        }
        // Messages come as triples of _id, jid and timestamp; every other column stays null.
        for (int i = 0; i < messages.length; i += 3) {
            db.execSQL("insert into messages (_id, key_remote_jid, timestamp) values (?, ?, ?)",
                    new Object[] {messages[i], messages[i + 1], messages[i + 2]});
        }
        db.close();
        return path;
    }

    private static String rows(String path, String sql) {
        SQLiteDatabase db = SQLiteDatabase.openDatabase(path, null, 0);
        StringBuilder sb = new StringBuilder();
        try (Cursor cur = db.rawQuery(sql, null)) {
            while (cur.moveToNext()) {
                for (int i = 0; i < cur.getColumnCount(); i++) {
                    sb.append(cur.getString(i)).append(i + 1 < cur.getColumnCount() ? "|" : ";");
                }
            }
        }
        db.close();
        return sb.toString();
    }

    private String source(String cols) {
        return makeDb(m_tmp.getRoot() + "/src.db", cols, new String[] {A, B}, 1, A, 100, 2, A, 300, 3, B, 200);
    }

    private static String dest(String path) {
        return makeDb(path, COLS, new String[] {A, C}, 1, C, 50, 7, A, 999);
    }

    private void restore(String src, RestoreWAMessagesThread.SaveDataHandler dest) throws Exception {
        RestoreWAMessagesThread t = new RestoreWAMessagesThread(m_app, SyncActivity.class, src, dest,
                (suc, e) -> m_end = new Object[] {suc, e});
        t.start();
        t.join();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void assertRestored(String dest) {
        assertArrayEquals(new Object[] {true, null}, m_end);
        assertEquals(SOURCE_MESSAGES, rows(dest, MESSAGES));
        // Each chat with messages gets its newest message's timestamp and _id: A from _id 2 at
        // 300, B from _id 3 at 200. B, absent before, is added, and C, left with no messages,
        // keeps nulls.
        assertEquals(A + "|300|2;" + B + "|200|3;" + C + "|null|null;", rows(dest,
                "select key_remote_jid, sort_timestamp, last_message_table_id from chat_list order by key_remote_jid"));
    }

    @Test
    public void restoresIntoDatabaseFile() throws Exception {
        String dest = dest(m_tmp.getRoot() + "/dest.db");
        restore(source(COLS), new RestoreWAMessagesThread.DBSaveDataHandler(dest));
        assertRestored(dest);
    }

    @Test
    public void restoresThroughProvider() throws Exception {
        // The databases directory may not exist yet, and the database file cannot be created
        // without it.
        m_app.getDatabasePath("msgstore.db").getParentFile().mkdirs();
        String dest = dest(m_app.getDatabasePath("msgstore.db").getPath());
        // The provider class under this authority serves the msgstore.db file that dest has just
        // filled.
        Robolectric.setupContentProvider(MsgStoreProvider.class, "com.shc.AppFileProvider.whatsapp");
        restore(source(COLS), new RestoreWAMessagesThread.ContentProviderSaveDataHandler(m_app));
        assertRestored(dest);
    }

    @Test
    public void failedRestoreRollsBack() throws Exception {
        String dest = dest(m_tmp.getRoot() + "/dest.db");
        // The source lacks mentioned_jids, so the restore fails; both original rows remain, so
        // none of its changes stayed.
        restore(source(COLS.replace(",mentioned_jids", "")), new RestoreWAMessagesThread.DBSaveDataHandler(dest));
        assertEquals(false, m_end[0]);
        assertEquals("1|" + C + "|50;7|" + A + "|999;", rows(dest, MESSAGES));
    }

    @Test
    public void failedInsertRollsBack() throws Exception {
        // Here the destination lacks the column, so inserting source rows fails; its single
        // original row survives.
        String dest = makeDb(m_tmp.getRoot() + "/old.db", COLS.replace(",mentioned_jids", ""), new String[] {A}, 7, A, 999);
        restore(source(COLS), new RestoreWAMessagesThread.DBSaveDataHandler(dest));
        assertEquals(false, m_end[0]);
        assertEquals("7|" + A + "|999;", rows(dest, MESSAGES));
    }
}
