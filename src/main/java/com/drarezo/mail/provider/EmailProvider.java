/*
 * Serves message rows through queries only. query checks the URI's shape, finds the account by
 * uuid, asks its LocalStore for a cursor and registers that cursor for change notifications.
 * insert, delete and update always throw.
 */
package com.drarezo.mail.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.drarezo.mail.Account;
import com.drarezo.mail.Preferences;

import java.util.List;

/**
 * The accounts' messages as a content provider (read only): account/<uuid>/messages gives the
 * message list's rows (MessageTable.THREADED_PROJECTION) of that account's LocalStore. A cursor
 * is told when the account's store changes (LocalStore.notifyChange), so a list's loader reloads.
 */
public class EmailProvider extends ContentProvider {
    public static final String AUTHORITY = "com.yonghui.zsyh.provider.email";
    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY);

    public static Uri getAccountUri(String accountUuid) {
        return Uri.withAppendedPath(CONTENT_URI, "account/" + accountUuid);
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        List<String> segments = uri.getPathSegments();
        // "account/abc/messages" splits into [account, abc, messages] and passes. Any other shape,
        // including a missing "/messages", throws.
        if (segments.size() != 3 || !"account".equals(segments.get(0)) || !"messages".equals(segments.get(2))) {
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
        Account account = Preferences.getPreferences(getContext()).getAccount(segments.get(1));
        // An unknown uuid gives a null cursor instead of an exception, so callers must check for
        // null.
        if (account == null) {
            return null;
        }
        Cursor cursor = account.getLocalStore().queryMessages(projection, selection, selectionArgs, sortOrder);
        // Registering on the account URI rather than the query URI lets one change notification
        // for the account reach every messages cursor of that account.
        cursor.setNotificationUri(getContext().getContentResolver(), getAccountUri(account.getUuid()));
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        // No MIME type is reported for any URI.
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException("read only");
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("read only");
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("read only");
    }
}
