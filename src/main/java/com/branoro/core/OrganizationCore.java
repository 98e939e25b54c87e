/*
 * Declares the directory operations that callers use. Nineteen of its methods return RxJava
 * Observables, so their results and failures reach the caller through a subscription. The rest are
 * plain calls for settings, the progress dialog, syncing, the REST client and the head-image cache
 * folder. getRestClient exposes the client that redirect discards. The one implementation shown,
 * OrganizationCoreImpl, also implements OrganizationCoreCompat, so callers can use either
 * interface on the same object.
 */
package com.branoro.core;

import android.content.SharedPreferences;
import android.database.Cursor;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;

import com.drarezo.http.result.Result;
import com.branoro.model.ContactGroup;
import com.branoro.model.OrganizationDepart;
import com.branoro.model.OrganizationNode;
import com.branoro.model.OrganizationUser;
import com.branoro.model.SearchPage;
import com.branoro.rest.OrgRequestHeaderBuilder;
import com.branoro.rest.OrgRestClient;

import io.reactivex.Observable;

import java.io.File;
import java.util.List;

/**
 * The organisation directory: departments, users, the user's contact groups, kept in a local
 * store and synchronised with the organisation server.
 */
public interface OrganizationCore {

    /**
     * In OrganizationCoreImpl this fetches the whole tree depth first from the top and emits it as
     * one list. A null user is simply not stored.
     */
    Observable<List<OrganizationDepart>> deptsInit(@NonNull OrgRequestHeaderBuilder builder, OrganizationUser user);

    Observable<List<OrganizationDepart>> deptsAndEmpsInit(@NonNull OrgRequestHeaderBuilder builder, OrganizationUser user);

    Observable<List<OrganizationDepart>> getDepartments(String departNumber);

    Observable<List<OrganizationUser>> getUsersByDepart(@NonNull OrgRequestHeaderBuilder builder, String departNumber);

    /**
     * This passes a null deptNumber to the four-argument form. OrganizationCoreImpl answers from
     * the local store first and asks the server only on a miss.
     */
    Observable<OrganizationUser> getUser(@NonNull OrgRequestHeaderBuilder header, @NonNull String targetUid, String appkey);

    Observable<OrganizationUser> getUser(@NonNull OrgRequestHeaderBuilder header, @NonNull String targetUid, String appkey, String deptNumber);

    Observable<List<OrganizationUser>> getUsers(@NonNull OrgRequestHeaderBuilder header, @NonNull String[] targetUids);

    Observable<List<OrganizationUser>> getUsersNew(@NonNull OrgRequestHeaderBuilder header, @NonNull String[] targetUids);

    /**
     * OrganizationCoreImpl emits an UnsupportedOperationException error here and in
     * getChildrenDeptCursor instead of a cursor.
     */
    Observable<Cursor> getChildrenCursor(@NonNull OrgRequestHeaderBuilder builder, OrganizationDepart depart);

    Observable<List<OrganizationNode>> getChildren(@NonNull OrgRequestHeaderBuilder builder, OrganizationDepart depart);

    Observable<Cursor> getChildrenDeptCursor(OrganizationDepart depart);

    Observable<List<OrganizationNode>> getChildrenDept(OrganizationDepart depart);

    Observable<List<OrganizationUser>> searchUser(@NonNull OrgRequestHeaderBuilder builder, String keyword, String priority, long limit, long offset);

    Observable<SearchPage> searchUserCursor(@NonNull OrgRequestHeaderBuilder builder, String keyword, String priority, long limit, long offset);

    Observable<List<ContactGroup>> getCustomContacts();

    Observable<List<OrganizationUser>> getGroupContactUsers(int groupId);

    /**
     * OrganizationCoreImpl hands the server's Result back unchecked, so the caller must test it
     * for success.
     */
    Observable<Result<Integer>> userCount(String depts);

    OrgRestClient getRestClient();

    /**
     * Forgets the server-bound state (REST client), so the next call uses the current server.
     */
    void redirect();

    void reset();

    void showProgressDialog(FragmentActivity activity);

    void showProgressDialog(FragmentActivity activity, boolean cancelable);

    /**
     * This returns at once. In OrganizationCoreImpl the work runs on an io thread and ends by
     * posting HideSyncLoadingEvent, whether the sync succeeds or fails.
     */
    void syncOrganization(boolean force);

    SharedPreferences config();

    String getConfigContactAccess();

    boolean orgHasNew();

    void unzipLocalOrgPackage();

    Observable<Result<List<ContactGroup>>> getListContactsGroup();

    Observable<Result> updateRemarks(String uid, String appKey, String fUid, String remarks);

    /**
     * OrganizationCoreImpl still returns the folder when creating it fails; it only logs the
     * failure.
     */
    @NonNull
    File getHeadImageCacheFolder();

    /**
     * Version of the directory data model; 1 = the local store is checked and synchronised
     * after login.
     */
    int version();
}
