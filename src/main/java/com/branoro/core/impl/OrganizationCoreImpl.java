/*
 * Server calls go through one lazily built Retrofit client, and data() turns a failed Result into
 * an error. Fetched users and departments are written to their DAOs inside map, so anything
 * emitted has already been stored. Tree loading recurses through departmentsBelow with concatMap,
 * which keeps the requests one at a time and in depth-first order. The progressDialog field is
 * touched only by showProgressDialog and by syncOrganization's doFinally, which runs after
 * observeOn(mainThread). redirect drops the client, so the next getRestClient builds a new one
 * against the current host.
 */
package com.branoro.core.impl;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.drarezo.http.result.Result;
import com.branoro.ConnectApplication;
import com.branoro.common.sdk.log.MLog;
import com.branoro.commonui.CommonApplication;
import com.branoro.core.OrganizationCore;
import com.branoro.core.OrganizationCoreCompat;
import com.branoro.database.dao.OrganizationDepartDao;
import com.branoro.database.dao.OrganizationUserDao;
import com.branoro.events.HideSyncLoadingEvent;
import com.branoro.im.sdk.MIMClient;
import com.branoro.map.sdk.MapSDK;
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
import com.jakewharton.retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Does the work behind Organization. Settings live in the "organization" preferences; departments,
 * users, contact groups, user counts and remarks come from the organisation REST API on the app's
 * host, and the users it hands out are kept in the local OrganizationUserTable (read first by
 * getUser). syncOrganization (after login) stores the whole department tree, with every
 * department's people when forced. Calls no screen makes yet fail with
 * UnsupportedOperationException (Observables emit it as an error); the blocking tree calls answer
 * from the stored departments and users, or empty.
 */
class OrganizationCoreImpl implements OrganizationCore, OrganizationCoreCompat {
    /**
     * This names the SharedPreferences file that config() opens. reset() clears the whole file,
     * both keys below included.
     */
    private static final String PREFS = "organization";
    private static final String KEY_CONTACT_ACCESS = "contact_access";
    /**
     * orgHasNew reads this with false as the default, so a missing key means no new data.
     */
    private static final String KEY_HAS_NEW = "has_new";
    private static final int VERSION = 1;

    private final Context context;
    /**
     * This is null until getRestClient builds it, and null again after redirect. Both methods are
     * synchronized on this instance, so a redirect cannot interleave with a build.
     */
    private OrgRestClient restClient;
    /**
     * This holds at most one dialog: showProgressDialog replaces it, and syncOrganization's
     * doFinally dismisses it and sets the field to null.
     */
    private ProgressDialog progressDialog;

    OrganizationCoreImpl(Context context) {
        this.context = context;
    }

    /**
     * The error is delivered on subscription instead of being thrown here, so callers see it in
     * onError; the call name goes into the message.
     */
    private static <T> Observable<T> unavailable(String call) {
        return Observable.error(new UnsupportedOperationException("organisation directory not available: " + call));
    }

    /**
     * Stores every department (the tree from the top down) and the user; emits the departments.
     */
    @Override
    public Observable<List<OrganizationDepart>> deptsInit(@NonNull OrgRequestHeaderBuilder builder, OrganizationUser user) {
        // toList gathers the whole depth-first stream before the user is saved. If any level
        // fails, the chain ends with an error and the user is not stored.
        return departmentsBelow(null).toList().toObservable().map(departs -> {
            if (user != null) {
                store(Collections.singletonList(user));
            }
            return departs;
        });
    }

    /**
     * As deptsInit, and stores the people of each department too.
     */
    @Override
    public Observable<List<OrganizationDepart>> deptsAndEmpsInit(@NonNull OrgRequestHeaderBuilder builder, OrganizationUser user) {
        // Users are fetched one department at a time, in tree order. ignoreElements drops their
        // lists, which getUsersByDepart has already stored, and andThen re-emits the department
        // list only after every fetch succeeds. For example, departments A, A1 and B give three
        // user requests and then one emission [A, A1, B].
        return deptsInit(builder, user).concatMap(departs -> Observable.fromIterable(departs)
                .concatMap(depart -> getUsersByDepart(builder, depart.getId()))
                .ignoreElements()
                .andThen(Observable.just(departs)));
    }

    /** Each department below parent, and each below those, depth first. */
    private Observable<OrganizationDepart> departmentsBelow(String parent) {
        // Each department is emitted before its subtree, so a top department A with child A1 and a
        // second top department B come out as A, A1, B. Every department costs one request, and
        // the recursion stops at a department whose request yields an empty list. A null parent
        // asks for the top level.
        return getDepartments(parent).concatMap(departs -> Observable.fromIterable(departs)
                .concatMap(depart -> Observable.just(depart).concatWith(departmentsBelow(depart.getId()))));
    }

    /** The data of a successful answer; a failed one is an error. */
    private static <T> Observable<T> data(Observable<Result<T>> call) {
        return call.map(result -> {
            // A success without data counts as a failure too, so later map steps never get null;
            // the message carries the server's code and msg.
            if (!result.isSuccess() || result.getData() == null) {
                throw new IllegalStateException("organisation server: " + result.getCode() + " " + result.getMsg());
            }
            return result.getData();
        });
    }

    /**
     * This returns the same list it saved, so it can serve directly as a map function.
     */
    private static List<OrganizationUser> store(List<OrganizationUser> users) {
        OrganizationUserDao.getInstance().save(users);
        return users;
    }

    @Override
    public Observable<List<OrganizationDepart>> getDepartments(String departNumber) {
        // Each fetched level is saved with createOrUpdate before it is emitted, so repeated loads
        // replace rows keyed by departmentNumber instead of adding copies. A save error is only
        // logged, and the list is still emitted.
        return data(getRestClient().getDepartments(departNumber)).map(departs -> {
            OrganizationDepartDao.getInstance().save(departs);
            return departs;
        });
    }

    @Override
    public Observable<List<OrganizationUser>> getUsersByDepart(@NonNull OrgRequestHeaderBuilder builder, String departNumber) {
        return data(getRestClient().getUsersByDepart(departNumber)).map(OrganizationCoreImpl::store);
    }

    @Override
    public Observable<OrganizationUser> getUser(@NonNull OrgRequestHeaderBuilder header, @NonNull String targetUid, String appkey) {
        return getUser(header, targetUid, appkey, null);
    }

    @Override
    public Observable<OrganizationUser> getUser(@NonNull OrgRequestHeaderBuilder header, @NonNull String targetUid, String appkey, String deptNumber) {
        // defer runs the store lookup anew on each subscription, so a user stored after this
        // Observable was created is still found.
        return Observable.defer(() -> {
            OrganizationUser local = OrganizationUserDao.getInstance().queryForId(targetUid, appkey);
            if (local != null) {
                return Observable.just(local);
            }
            // The fetched user is stored before it is emitted. store returns its argument list, so
            // get(0) is that same user.
            return data(getRestClient().getUser(targetUid, appkey)).map(user -> store(Collections.singletonList(user)).get(0));
        });
    }

    @Override
    public Observable<List<OrganizationUser>> getUsers(@NonNull OrgRequestHeaderBuilder header, @NonNull String[] targetUids) {
        // concatMap looks the uids up one by one in array order, with a null appkey. One failed
        // lookup fails the whole list, and an empty array emits an empty list.
        return Observable.fromArray(targetUids).concatMap(uid -> getUser(header, uid, null)).toList().toObservable();
    }

    @Override
    public Observable<List<OrganizationUser>> getUsersNew(@NonNull OrgRequestHeaderBuilder header, @NonNull String[] targetUids) {
        return getUsers(header, targetUids);
    }

    @Override
    public Observable<Cursor> getChildrenCursor(@NonNull OrgRequestHeaderBuilder builder, OrganizationDepart depart) {
        return unavailable("getChildrenCursor");
    }

    @Override
    public Observable<List<OrganizationNode>> getChildren(@NonNull OrgRequestHeaderBuilder builder, OrganizationDepart depart) {
        // A null department means the top level, which holds departments only.
        if (depart == null) {
            return getChildrenDept(null);
        }
        // zip waits for both requests and emits once, departments first and then users; 2
        // departments and 3 users give 5 nodes. If either request fails, the result is an error.
        return Observable.zip(getDepartments(depart.getId()), getUsersByDepart(builder, depart.getId()), (departs, users) -> {
            List<OrganizationNode> nodes = new ArrayList<OrganizationNode>(departs);
            nodes.addAll(users);
            return nodes;
        });
    }

    @Override
    public Observable<Cursor> getChildrenDeptCursor(OrganizationDepart depart) {
        return unavailable("getChildrenDeptCursor");
    }

    @Override
    public Observable<List<OrganizationNode>> getChildrenDept(OrganizationDepart depart) {
        // The ArrayList copy widens the list to OrganizationNode.
        return getDepartments(depart == null ? null : depart.getId()).map(ArrayList<OrganizationNode>::new);
    }

    @Override
    public Observable<List<OrganizationUser>> searchUser(@NonNull OrgRequestHeaderBuilder builder, String keyword, String priority, long limit, long offset) {
        return data(getRestClient().searchUser(keyword, limit, offset)).map(OrganizationCoreImpl::store);
    }

    @Override
    public Observable<SearchPage> searchUserCursor(@NonNull OrgRequestHeaderBuilder builder, String keyword, String priority, long limit, long offset) {
        // The server search runs first and stores its hits. The emitted user list is then ignored,
        // and the SearchPage wraps OrganizationUserDao's searchCursor for the same keyword, limit
        // and offset.
        return searchUser(builder, keyword, priority, limit, offset)
                .map(users -> new SearchPage(keyword, OrganizationUserDao.getInstance().searchCursor(keyword, limit, offset)));
    }

    @Override
    public Observable<List<ContactGroup>> getCustomContacts() {
        return unavailable("getCustomContacts");
    }

    @Override
    public Observable<List<OrganizationUser>> getGroupContactUsers(int groupId) {
        return unavailable("getGroupContactUsers");
    }

    @Override
    public Observable<Result<Integer>> userCount(String depts) {
        // Unlike the calls wrapped in data(), a failed Result arrives here as a normal emission.
        return getRestClient().userCount(depts);
    }

    /**
     * Built on first use against the app's host (its muc-api, like the other contact clients), with the interceptors
     * registered through Organization.addRestInterceptos.
     */
    @Override
    public synchronized OrgRestClient getRestClient() {
        if (restClient == null) {
            OkHttpClient.Builder client = new OkHttpClient.Builder();
            // The interceptors are copied into the builder at build time, so ones registered later
            // take effect only after a redirect.
            client.interceptors().addAll(OrgExtInterceptors.getInterceptors());
            restClient = new Retrofit.Builder()
                    .client(client.build())
                    .baseUrl(CommonApplication.getAppContext().getHost() + "/muc-api/")
                    .addConverterFactory(GsonConverterFactory.create())
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .build()
                    .create(OrgRestClient.class);
        }
        return restClient;
    }

    @Override
    public synchronized void redirect() {
        restClient = null;
    }

    /**
     * Clears the directory settings (stored contact access, new-data flag).
     */
    @Override
    public void reset() {
        // Only the preferences are cleared; the stored departments and users stay in the database.
        config().edit().clear().apply();
    }

    @Override
    public void showProgressDialog(FragmentActivity activity) {
        showProgressDialog(activity, true);
    }

    /**
     * Shows the "synchronising" dialog; syncOrganization closes it when done.
     */
    @Override
    public void showProgressDialog(FragmentActivity activity, boolean cancelable) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        // The older dialog is dismissed before the field is replaced, so no dialog is left showing
        // without a reference that could close it.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        progressDialog = new ProgressDialog(activity);
        progressDialog.setCancelable(cancelable);
        progressDialog.show();
    }

    /**
     * Stores the directory for the logged-in user (forced: with every department's people) and the
     * contact access it was synchronised with. Then, done or failed, the dialog closes and
     * HideSyncLoadingEvent tells the screens waiting for it (MainActivity then checks for updates).
     */
    @Override
    public void syncOrganization(boolean force) {
        // This is read before subscribing, so the value saved later is the access as it stood when
        // the sync started.
        String contactAccess = ConnectApplication.getInstance().getPrivilegesInfo().getContact_access().toString();
        OrgRequestHeaderBuilder builder = OrgRequestHeaderBuilder.min();
        // The logged-in user is always fetched from the server here, never from the store, and is
        // then handed to deptsInit or deptsAndEmpsInit.
        data(getRestClient().getUser(MapSDK.getUid(), MIMClient.getAppKey()))
                .concatMap(user -> force ? deptsAndEmpsInit(builder, user) : deptsInit(builder, user))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doFinally(() -> {
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    progressDialog = null;
                    EventBus.getDefault().post(new HideSyncLoadingEvent());
                })
                .subscribe(departs -> config().edit().putString(KEY_CONTACT_ACCESS, contactAccess).apply(), e -> MLog.e(e));
    }

    @Override
    public SharedPreferences config() {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /**
     * The contact access the local directory was last synchronised with, or null.
     */
    @Override
    public String getConfigContactAccess() {
        return config().getString(KEY_CONTACT_ACCESS, null);
    }

    @Override
    public boolean orgHasNew() {
        return config().getBoolean(KEY_HAS_NEW, false);
    }

    @Override
    public void unzipLocalOrgPackage() {
        MLog.e("no local organisation package");
    }

    @Override
    public Observable<Result<List<ContactGroup>>> getListContactsGroup() {
        return getRestClient().getListContactsGroup();
    }

    @Override
    public Observable<Result> updateRemarks(String uid, String appKey, String fUid, String remarks) {
        return getRestClient().updateRemarks(uid, appKey, fUid, remarks);
    }

    @NonNull
    @Override
    public File getHeadImageCacheFolder() {
        // The folder is created on first use inside the app cache directory. If creation fails,
        // the failure is logged but the File is still returned.
        File dir = new File(context.getCacheDir(), "org_head");
        if (!dir.exists() && !dir.mkdirs()) {
            MLog.e("cannot create " + dir);
        }
        return dir;
    }

    @Override
    public int version() {
        return VERSION;
    }

    @Override
    public boolean accessFilter() {
        return false;
    }

    @Override
    public OrganizationNode getRoot() {
        return null;
    }

    @Override
    public List<OrganizationNode> getChildren(OrganizationNode node) {
        return new ArrayList<>();
    }

    /** The stored departments below the department node (the top ones for null). */
    @Override
    public List<OrganizationNode> getChildrenDepart(OrganizationNode node) throws SQLException {
        // The cast requires a department node or null; a user node fails with ClassCastException.
        return new ArrayList<>(OrganizationDepartDao.getInstance().queryChildrenDepart2((OrganizationDepart) node));
    }

    /** The stored departments that have departments below them. */
    @Override
    public Set<String> getParentIds() {
        // A store failure is logged and becomes an empty set instead of an exception.
        try {
            return OrganizationDepartDao.getInstance().queryParentIds();
        } catch (SQLException e) {
            MLog.e(e);
            return new HashSet<>();
        }
    }

    @Override
    public List<OrganizationNode> getCurUserDeptList(String uid, String appKey) {
        return new ArrayList<>();
    }

    @Override
    public List<OrganizationUser> getUsersByIds(String... ids) {
        List<OrganizationUser> users = new ArrayList<>();
        // Each id is looked up alone with a null appKey. Ids with no stored user are skipped, so
        // the result can be shorter than ids while keeping their order.
        for (String id : ids) {
            OrganizationUser user = OrganizationUserDao.getInstance().queryForId(id, null);
            if (user != null) {
                users.add(user);
            }
        }
        return users;
    }

    @Override
    public List<OrganizationNode> getDeptParents(String departNum) {
        return Collections.emptyList();
    }

    /**
     * Loads the user's photo URL; the caller puts it into the view.
     */
    @NonNull
    RequestBuilder<Drawable> renderProfilePhoto(@NonNull ImageView imageView, @NonNull OrganizationUser user) {
        // Glide.with(imageView) ties the request to the view's lifecycle.
        return Glide.with(imageView).load(user.getPhoto());
    }

    /**
     * No combined photo can be built yet, so this loads nothing (the view keeps its placeholder).
     */
    @NonNull
    RequestBuilder<Drawable> renderMultiProfilePhoto(@NonNull ImageView imageView, @NonNull MultiOrgUser multiOrgUser, boolean forceUpdate) {
        return Glide.with(imageView).load((String) null);
    }

    /**
     * Shows the user's display name in the target's view.
     */
    void renderProfile(@NonNull OrgUserTextViewTarget target, @NonNull OrganizationUser user) {
        target.getView().setText(user.getCn());
    }
}
