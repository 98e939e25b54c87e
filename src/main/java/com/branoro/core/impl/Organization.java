/*
 * Exposes the organization module (department trees, users, search, contact groups, local sync and
 * avatar rendering) through one process-wide object that holds an OrganizationCoreImpl and
 * forwards each interface call to it with its arguments. The instance is created lazily by
 * getInstance from the application context, so all later callers share the same impl whatever
 * context they pass. Static helpers let callers work without holding the instance: the render
 * helpers reach it through a view's context, while addRestInterceptos goes straight to
 * OrgExtInterceptors.
 */
package com.branoro.core.impl;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.annotation.WorkerThread;
import android.support.v4.app.FragmentActivity;
import android.widget.ImageView;

import com.bumptech.glide.RequestBuilder;
import com.drarezo.http.result.Result;
import com.branoro.core.OrganizationCore;
import com.branoro.core.OrganizationCoreCompat;
import com.branoro.model.ContactGroup;
import com.branoro.model.MultiOrgUser;
import com.branoro.model.OrganizationDepart;
import com.branoro.model.OrganizationNode;
import com.branoro.model.OrganizationUser;
import com.branoro.model.SearchPage;
import com.branoro.rest.OrgRequestHeaderBuilder;
import com.branoro.rest.OrgRestClient;
import com.branoro.rest.interceptor.OrgExtInterceptors;
import com.branoro.widget.OrgUserTextViewTarget;

import io.reactivex.Observable;

import java.io.File;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import okhttp3.Interceptor;

public final class Organization implements OrganizationCore, OrganizationCoreCompat {
    /**
     * Volatile so that the unlocked read in getInstance sees a fully built object published by
     * another thread.
     */
    private static volatile Organization INSTANCE;
    /**
     * The sole backing implementation; the instance methods here only forward to it, so any change
     * in behaviour belongs there.
     */
    private OrganizationCoreImpl impl;
    /**
     * Formats as year-month-day followed by 24-hour time, using the device's default locale.
     */
    public static SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());

    /**
     * Private so instances come only from getInstance; the impl receives the application context
     * rather than the passed one, so the singleton never keeps an Activity alive.
     */
    private Organization(Context context) {
        impl = new OrganizationCoreImpl(context.getApplicationContext());
    }


    /**
     * Static and independent of the singleton, so it can be called before getInstance.
     */
    public static void addRestInterceptos(Interceptor interceptor) {
        OrgExtInterceptors.add(interceptor);
    }

    /**
     * Double-checked locking: the outer null check avoids the lock once the instance exists, and
     * the inner check stops two threads that both saw null from each building an instance. The
     * context argument is used only on the very first call.
     */
    public static Organization getInstance(Context context) {
        if (INSTANCE == null) {
            synchronized (Organization.class) {
                if (INSTANCE == null) {
                    INSTANCE = new Organization(context.getApplicationContext());
                }
            }
        }
        return INSTANCE;
    }


    @Override
    public Observable<List<OrganizationDepart>> deptsInit(@NonNull OrgRequestHeaderBuilder builder, OrganizationUser user) {
        return impl.deptsInit(builder, user);
    }

    @Override
    public Observable<List<OrganizationDepart>> deptsAndEmpsInit(@NonNull OrgRequestHeaderBuilder builder, OrganizationUser user) {
        return impl.deptsAndEmpsInit(builder, user);
    }

    @Override
    public Observable<List<OrganizationDepart>> getDepartments(String departNumber) {
        return impl.getDepartments(departNumber);
    }

    @Override
    public Observable<List<OrganizationUser>> getUsersByDepart(@NonNull OrgRequestHeaderBuilder builder, String departNumber) {
        return  impl.getUsersByDepart(builder,departNumber);
    }

    @Override
    public Observable<OrganizationUser> getUser(@NonNull OrgRequestHeaderBuilder header, @NonNull String targetUid, String appkey) {
        // The three-argument form passes a null department number to the impl's four-argument
        // getUser.
        return impl.getUser(header,targetUid,appkey,null);
    }

    @Override
    public Observable<OrganizationUser> getUser(@NonNull OrgRequestHeaderBuilder header, @NonNull String targetUid, String appkey, String deptNumber) {
        return impl.getUser(header,targetUid,appkey,deptNumber);
    }

    @Override
    public Observable<List<OrganizationUser>> getUsers(@NonNull OrgRequestHeaderBuilder header, @NonNull String[] targetUids) {
        return impl.getUsers(header,targetUids);
    }

    @Override
    public Observable<List<OrganizationUser>> getUsersNew(@NonNull OrgRequestHeaderBuilder header, @NonNull String[] targetUids) {
        return impl.getUsersNew(header,targetUids);
    }

    @Override
    public Observable<Cursor> getChildrenCursor(@NonNull OrgRequestHeaderBuilder builder, OrganizationDepart depart) {
        return impl.getChildrenCursor(builder,depart);
    }

    @Override
    public Observable<List<OrganizationNode>> getChildren(@NonNull OrgRequestHeaderBuilder builder, OrganizationDepart depart) {
        return impl.getChildren(builder,depart);
    }

    @Override
    public Observable<Cursor> getChildrenDeptCursor(OrganizationDepart depart) {
        return impl.getChildrenDeptCursor(depart);
    }

    @Override
    public Observable<List<OrganizationNode>> getChildrenDept(OrganizationDepart depart) {
        return impl.getChildrenDept(depart);
    }


    @Override
    public Observable<List<OrganizationUser>> searchUser(@NonNull OrgRequestHeaderBuilder builder, String keyword, String priority, long limit, long offset) {
        return impl.searchUser(builder,keyword,priority,limit,offset);
    }

    @Override
    public Observable<SearchPage> searchUserCursor(@NonNull OrgRequestHeaderBuilder builder, String keyword, String priority, long limit, long offset) {
        return impl.searchUserCursor(builder,keyword,priority,limit,offset);
    }

    @Override
    public Observable<List<ContactGroup>> getCustomContacts() {
        return impl.getCustomContacts();
    }

    @Override
    public Observable<List<OrganizationUser>> getGroupContactUsers(int groupId) {
        return  impl.getGroupContactUsers(groupId);
    }

    @Override
    public Observable<Result<Integer>> userCount(String depts) {
        return impl.userCount(depts);
    }

    @Override
    public OrgRestClient getRestClient() {
        return impl.getRestClient();
    }

    @Override
    public void redirect() {
        impl.redirect();
    }

    /**
     * Marked WorkerThread and declares SQLException, so callers must run it off the main thread
     * and handle database failure.
     */
    @WorkerThread
    @Override
    public boolean accessFilter() throws SQLException {
        return impl.accessFilter();
    }

    @Override
    public void reset() {
        impl.reset();
    }

    @Override
    public OrganizationNode getRoot() {
        return impl.getRoot();
    }

    /**
     * Synchronous overload taking a node, distinct from the Observable getChildren above that
     * needs a header builder.
     */
    @Override
    public List<OrganizationNode> getChildren(OrganizationNode node) throws SQLException {
        return impl.getChildren(node);
    }

    @Override
    public List<OrganizationNode> getChildrenDepart(OrganizationNode node) throws SQLException {
        return impl.getChildrenDepart(node);
    }

    @Override
    public Set<String> getParentIds() {
        return impl.getParentIds();
    }

    @Override
    public List<OrganizationNode> getCurUserDeptList(String uid, String appKey) {
        return impl.getCurUserDeptList(uid, appKey);
    }

    @Override
    public List<OrganizationUser> getUsersByIds(String... ids) {
        return impl.getUsersByIds(ids);
    }

    @Override
    public void showProgressDialog(FragmentActivity activity) {
         impl.showProgressDialog(activity);
    }

    @Override
    public void showProgressDialog(FragmentActivity activity, boolean cancelable) {
        impl.showProgressDialog(activity,cancelable);
    }

    @Override
    public void syncOrganization(boolean force) {
        impl.syncOrganization(force);
    }

    @Override
    public SharedPreferences config() {
        return impl.config();
    }

    @Override
    public String getConfigContactAccess() {
        return impl.getConfigContactAccess();
    }

    @Override
    public boolean orgHasNew() {
        return impl.orgHasNew();
    }

    @Override
    public void unzipLocalOrgPackage() {
        impl.unzipLocalOrgPackage();
    }

    @Override
    public Observable<Result<List<ContactGroup>>> getListContactsGroup() {
        return impl.getListContactsGroup();
    }

    @Override
    public Observable<Result> updateRemarks(String uid, String appKey, String fUid, String remarks) {
        return impl.updateRemarks(uid,appKey,fUid,remarks);
    }


    /**
     * Static so list adapters can render without holding the instance; the singleton is fetched or
     * created from the image view's context, and the Glide RequestBuilder produced by the impl is
     * returned.
     */
    @NonNull
    public static RequestBuilder<Drawable> renderProfilePhoto(@NonNull ImageView imageView, @NonNull OrganizationUser user) {
        return getInstance(imageView.getContext()).impl.renderProfilePhoto(imageView,user);
    }


    /**
     * The forceUpdate flag is passed unchanged to the impl.
     */
    @NonNull
    public static RequestBuilder<Drawable> renderMultiProfilePhoto(@NonNull ImageView imageView, @NonNull MultiOrgUser multiOrgUser, boolean forceUpdate) {
        return getInstance(imageView.getContext()).impl.renderMultiProfilePhoto(imageView,multiOrgUser,forceUpdate);
    }

    @Override
    public List<OrganizationNode> getDeptParents(String departNum) {
        return impl.getDeptParents(departNum);
    }


    /**
     * Reaches the singleton through the target's view context; unlike the photo helpers it returns
     * nothing.
     */
    public static void renderProfile(@NonNull OrgUserTextViewTarget target, @NonNull OrganizationUser user){
        getInstance(target.getView().getContext()).impl.renderProfile(target,user);
    }

    @NonNull
    @Override
    public File getHeadImageCacheFolder() {
        return impl.getHeadImageCacheFolder();
    }

    @Override
    public int version() {
        return impl.version();
    }
}
