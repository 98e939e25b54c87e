/*
 * Serves read-only queries over organization users and departments from a WCDB database through a
 * ContentProvider whose authority is built from the app's package name. onCreate fills the static
 * authority, CONTENT_URI and URI patterns, so none of them is usable before the provider has been
 * created. query maps each matched URI to a table, turns path segments into bound equality or LIKE
 * filters, and joins them with the caller's selection and arguments through mergeSelection and
 * mergeSelectionArgs. applyBatch runs the framework's per-operation dispatch inside one
 * transaction on the database handle.
 */
package com.branoro.provider;

import android.content.ContentProvider;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentValues;
import android.content.OperationApplicationException;
import android.content.UriMatcher;
import android.database.Cursor;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.branoro.database.OrgDatabaseHelper;
import com.tencent.wcdb.database.SQLiteDatabase;

import java.util.ArrayList;

/**
 * 组织机构相关内容提供
 */
public class OrganizationProvider extends ContentProvider {

    public static final String TAG = OrganizationProvider.class.getSimpleName();
    private static String AUTHORITY;
    public static Uri CONTENT_URI;
    /**
     * Static and shared by all instances. match returns UriMatcher.NO_MATCH (-1) for any URI that
     * was not added, so it cannot collide with code 0.
     */
    private static final UriMatcher mUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
    /**
     * The five codes run from 0 to 4 and must stay distinct, because query switches on them.
     */
    private static final int ORGANIZATION_BASE = 0;
    private static final int ORGANIZATION_USER = ORGANIZATION_BASE;
    private static final int ORGANIZATION_USER_ID = ORGANIZATION_BASE + 1;
    private static final int ORGANIZATION_SEARCH_USER = ORGANIZATION_BASE + 2;
    private static final int ORGANIZATION_DEPT = ORGANIZATION_BASE + 3;
    private static final int ORGANIZATION_DEPT_ID = ORGANIZATION_BASE + 4;

    public OrganizationProvider() {

    }

    @Override
    public boolean onCreate() {
        // The authority follows the package name, so it must equal the authority the provider is
        // registered under, or no URI will reach it.
        AUTHORITY = getContext().getPackageName() + ".provider.organization";
        CONTENT_URI = Uri.parse("content://" + AUTHORITY);

        mUriMatcher.addURI(AUTHORITY, "user", ORGANIZATION_USER);
        // The star matches exactly one segment, so user/42 yields ORGANIZATION_USER_ID with "42"
        // at path segment 1, while user/a/b matches nothing.
        mUriMatcher.addURI(AUTHORITY, "user/*", ORGANIZATION_USER_ID);
        // The search term sits at path segment 2, after "search" and "user".
        mUriMatcher.addURI(AUTHORITY, "search/user/*", ORGANIZATION_SEARCH_USER);
        mUriMatcher.addURI(AUTHORITY, "dept", ORGANIZATION_DEPT);
        mUriMatcher.addURI(AUTHORITY, "dept/*", ORGANIZATION_DEPT_ID);

        return true;
    }

    private SQLiteDatabase getDatabase(){
        // Reads also use the writable handle, and applyBatch opens its transaction on the handle
        // returned here.
        return OrgDatabaseHelper.getHelper(getContext()).getWritableDatabase();
    }


    /**
     * The built-in clause comes first and the caller's selection is appended in parentheses with
     * AND. A null or empty caller selection adds nothing. For example, " uid = ? " plus "state = 1"
     * gives " uid = ?  AND (state = 1)".
     */
    private String mergeSelection(String selection2,String selection1) {
        return selection2+(TextUtils.isEmpty(selection1)?"":" AND ("+selection1+")");
    }

    /**
     * Built-in arguments go first, matching mergeSelection, which puts the built-in clause first.
     * For example, {"42"} and {"1"} give {"42","1"}. If either array is null or empty, the other
     * is returned unchanged, which is null when both are.
     */
    private String[] mergeSelectionArgs(String[] selectionArgs1,String[] selectionArgs2) {

        if (selectionArgs1 == null || selectionArgs1.length == 0)
            return selectionArgs2;
        if (selectionArgs2 == null || selectionArgs2.length == 0)
            return selectionArgs1;

        String[] newSelectionArgs = new String[selectionArgs1.length + selectionArgs2.length];
        System.arraycopy(selectionArgs1, 0, newSelectionArgs, 0, selectionArgs1.length);
        System.arraycopy(selectionArgs2, 0, newSelectionArgs, selectionArgs1.length, selectionArgs2.length);

        return newSelectionArgs;
    }


    @Nullable
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // Any URI outside the five patterns falls to the default case and yields a null cursor.
        switch (mUriMatcher.match(uri)) {
            case ORGANIZATION_USER: {
                return getDatabase().query("OrganizationUserTable",
                        projection,
                        selection,
                        selectionArgs,
                        null,
                        null,
                        sortOrder);
            }
            case ORGANIZATION_USER_ID: {
                // The uid from the path is bound as a ? argument, not spliced into the SQL.
                String uid = uri.getPathSegments().get(1);
                return getDatabase().query("OrganizationUserTable",
                        projection,
                        mergeSelection(String.format(" %s = ? ", "uid"),selection),
                        mergeSelectionArgs(new String[]{uid}, selectionArgs),
                        null,
                        null,
                        sortOrder);
            }
            case ORGANIZATION_SEARCH_USER: {
                String query = uri.getPathSegments().get(2);
                // Wrapping the term in % makes LIKE match it anywhere. For example, "li" becomes
                // "%li%" and matches any row whose mail, py or uid contains "li". A % or _ inside
                // the term also acts as a wildcard.
                query = "%"+query+"%";

                // The clause has three placeholders, so the term is passed three times. The
                // parentheses keep the ORs together when the caller's selection is joined with
                // AND.
                return getDatabase().query("OrganizationUserTable",
                        projection,
                        mergeSelection(String.format("(%s LIKE ? OR %s LIKE ? OR %s LIKE ?) ", "mail", "py", "uid"),selection),
                        mergeSelectionArgs(new String[]{query,query,query},selectionArgs),
                        null,
                        null,
                        sortOrder);
            }
            case ORGANIZATION_DEPT: {
                return getDatabase().query("OrganizationDepartTable",
                        projection,
                        selection,
                        selectionArgs,
                        null,
                        null,
                        sortOrder);
            }
            case ORGANIZATION_DEPT_ID: {
                // Works like the user lookup, but matches the departmentNumber column of the
                // department table.
                String departmentNumber = uri.getPathSegments().get(1);
                return getDatabase().query("OrganizationDepartTable",
                        projection,
                        mergeSelection(String.format(" %s = ? ", "departmentNumber"),selection),
                        mergeSelectionArgs(new String[]{departmentNumber},selectionArgs),
                        null,
                        null,
                        sortOrder);
            }

            default:
                return null;
        }
    }

    @Nullable
    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Nullable
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new RuntimeException("not implemented yet");
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new RuntimeException("not implemented yet");
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection,
                      String[] selectionArgs) {
        throw new RuntimeException("not implemented yet");
    }



    @NonNull
    @Override
    public ContentProviderResult[] applyBatch(@NonNull ArrayList<ContentProviderOperation> operations) throws OperationApplicationException {
        // The transaction must begin before super.applyBatch, which calls insert, update or delete
        // once per operation.
        final SQLiteDatabase db = getDatabase();
        ContentProviderResult[] results;
        db.beginTransaction();
        try {
            // If any operation throws, setTransactionSuccessful is skipped, so endTransaction
            // rolls back every operation in the batch.
            results = super.applyBatch(operations);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        return results;
    }
}
