/*
 * Stand-in for the phone's SMS store (content://sms/, /inbox/, /sent/), which the host here does
 * not have. On the test class path only: tests and the start register it with
 * Robolectric.setupContentProvider(SmsStoreProvider.class, "sms"). Columns _id, thread_id,
 * address, person, date, body, type (1 inbox, 2 sent); it answers the given selection and takes
 * inserts.
 */
package smsstore;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SmsStoreProvider extends ContentProvider {
    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE sms (_id INTEGER PRIMARY KEY AUTOINCREMENT, thread_id INTEGER,"
                + " address TEXT, person TEXT, date INTEGER, body TEXT, type INTEGER)");
        return true;
    }

    /** The folder's message type: 1 for inbox, 2 for sent, null for the whole store. */
    private static String folderType(Uri uri) {
        String folder = uri.getLastPathSegment();
        return "inbox".equals(folder) ? "1" : "sent".equals(folder) ? "2" : null;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        List<String> args = new ArrayList<>();
        if (selectionArgs != null) {
            args.addAll(Arrays.asList(selectionArgs));
        }
        String type = folderType(uri);
        if (type != null) {
            selection = (selection == null ? "" : "(" + selection + ") AND ") + "type = ?";
            args.add(type);
        }
        return db.query("sms", projection, selection, args.toArray(new String[0]), null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        ContentValues row = new ContentValues(values);
        String type = folderType(uri);
        if (type != null) {
            row.put("type", type);
        }
        return ContentUris.withAppendedId(uri, db.insert("sms", null, row));
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    /**
     * Update and delete change no row and return 0 in this stub, unlike the phone's SMS store,
     * which changes matching messages.
     */
    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }
}
