package com.drarezo.mail.mailstore;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.drarezo.mail.Account;

import java.util.HashMap;
import java.util.Map;

/**
 * An account's mail on the device: a SQLite database "<uuid>.db" with its folders and messages.
 */
public class LocalStore {
    private static final Map<String, LocalStore> sInstances = new HashMap<>();

    private final SQLiteOpenHelper mHelper;

    private LocalStore(Context context, String uuid) {
        mHelper = new SQLiteOpenHelper(context, uuid + ".db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE folders (id INTEGER PRIMARY KEY, name TEXT UNIQUE, folder_id TEXT,"
                        + " parent_id TEXT, total_count INTEGER DEFAULT 0, unread_count INTEGER DEFAULT 0)");
                db.execSQL("CREATE TABLE messages (id INTEGER PRIMARY KEY, folder_id INTEGER, uid TEXT, subject TEXT,"
                        + " sender_list TEXT, to_list TEXT, cc_list TEXT, date INTEGER, read INTEGER DEFAULT 0,"
                        + " flagged INTEGER DEFAULT 0, attachment_count INTEGER DEFAULT 0, html TEXT,"
                        + " UNIQUE (folder_id, uid))");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
    }

    public static synchronized LocalStore getInstance(Account account, Context context) {
        LocalStore store = sInstances.get(account.getUuid());
        if (store == null) {
            store = new LocalStore(context.getApplicationContext(), account.getUuid());
            sInstances.put(account.getUuid(), store);
        }
        return store;
    }

    /** Closes and deletes the account's database. */
    public static synchronized void delete(Account account, Context context) {
        LocalStore store = sInstances.remove(account.getUuid());
        if (store != null) {
            store.mHelper.close();
        }
        context.deleteDatabase(account.getUuid() + ".db");
    }

    SQLiteDatabase getDatabase() {
        return mHelper.getWritableDatabase();
    }

    /** Unread messages of the folder stored here. */
    public int getUnreadCount(String folderName) {
        try (Cursor cursor = getDatabase().rawQuery("SELECT COUNT(*) FROM messages m JOIN folders f ON m.folder_id = f.id"
                + " WHERE f.name = ? AND m.read = 0", new String[]{String.valueOf(folderName)})) {
            return cursor.moveToFirst() ? cursor.getInt(0) : 0;
        }
    }
}
