package standin;

import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

/**
 * Stand-in for another app's provider over its message database
 * (content://com.shc.AppFileProvider.whatsapp/msgstore.db), which is not here. It serves the
 * database file of the URI's first segment in this app's databases folder. A query's selection
 * "--begin_trans", "--commit_trans" or "--rollback_trans" controls a transaction; any other
 * selection is SQL that it runs, returning the rows of a select. insert on .../msgstore.db/table
 * inserts into that table and returns a URI ending in the new row id.
 */
public class MsgStoreProvider extends ProviderBase {
    private SQLiteDatabase m_db = null;

    private SQLiteDatabase db(Uri uri) {
        if (m_db == null) {
            m_db = SQLiteDatabase.openDatabase(getContext().getDatabasePath(uri.getPathSegments().get(0)).getPath(), null, 0);
        }
        return m_db;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        SQLiteDatabase db = db(uri);
        if ("--begin_trans".equals(selection)) {
            db.beginTransaction();
        } else if ("--commit_trans".equals(selection)) {
            db.setTransactionSuccessful();
            db.endTransaction();
        } else if ("--rollback_trans".equals(selection)) {
            db.endTransaction();
        } else {
            Cursor cur = db.rawQuery(selection, null);
            // Reading the cursor runs the statement, whatever it is.
            cur.getCount();
            return cur;
        }
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return ContentUris.withAppendedId(uri, db(uri).insert(uri.getLastPathSegment(), null, values));
    }
}
