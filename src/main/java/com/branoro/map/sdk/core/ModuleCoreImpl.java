/*
 * Manages the module lifecycle for the map SDK: it logs users in and out, pulls the module
 * catalogue into local database tables, and downloads, unpacks, installs and removes module
 * packages. Network calls run on RxJava's io scheduler, and their observers go into one
 * CompositeDisposable so that release() can cancel them together. Download progress comes back
 * through one shared listener, which advances each module's state column and then calls install();
 * each install pipeline raises and lowers mZipCount. That counter and the downloader's pending
 * tasks together gate catalogue refreshes through hasLongTimeTask(). UI code learns of every
 * change through EventBus posts, and init() must run before any other call.
 */
package com.branoro.map.sdk.core;

import android.content.Context;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;
import android.text.TextUtils;
import android.widget.Toast;

import com.google.gson.Gson;
import com.j256.ormlite.misc.TransactionManager;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloader;
import com.drarezo.http.error.McHttpException;
import com.drarezo.http.result.Result;
import com.branoro.common.sdk.log.MLog;
import com.branoro.common.sdk.util.AlgorithmUtil;
import com.branoro.common.sdk.util.DeviceInfoUtil;
import com.branoro.common.sdk.util.FileCopeTool;
import com.branoro.common.sdk.util.FileUtil;
import com.branoro.common.sdk.util.URL;
import com.branoro.common.sdk.util.ZipUtils;
import com.branoro.filedownloader.MideaFileDownloadListener;
import com.branoro.filedownloader.MideaFileDownloader;
import com.branoro.map.R;
import com.branoro.map.sdk.MapSDK;
import com.branoro.map.sdk.bean.AfterGetWidgets;
import com.branoro.map.sdk.bean.LogoutListener;
import com.branoro.map.sdk.bean.ModuleBean;
import com.branoro.map.sdk.bean.ModuleCore;
import com.branoro.map.sdk.database.MSSqliteOpenHelper;
import com.branoro.map.sdk.database.dao.CategoryDao;
import com.branoro.map.sdk.database.dao.ModuleDao;
import com.branoro.map.sdk.database.dao.ModuleHistoryDao;
import com.branoro.map.sdk.database.dao.UserDao;
import com.branoro.map.sdk.event.LoginEvent;
import com.branoro.map.sdk.event.MdEvent;
import com.branoro.map.sdk.event.RefreshModuleFailEvent;
import com.branoro.map.sdk.event.RefreshModuleProgressEvent;
import com.branoro.map.sdk.model.CategoryInfo;
import com.branoro.map.sdk.model.MapUserInfo;
import com.branoro.map.sdk.model.ModuleHistoryInfo;
import com.branoro.map.sdk.model.ModuleInfo;
import com.branoro.map.sdk.rest.result.GetWidgets;
import com.branoro.map.sdk.rest.result.MapObserver;
import com.branoro.map.sdk.rest.result.PwdLogin;
import com.branoro.map.sdk.rest.result.Retry;
import com.branoro.map.sdk.util.SystemUtil;

import io.reactivex.Flowable;
import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;
import io.reactivex.internal.functions.Functions;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.net.SocketTimeoutException;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;

import javax.net.ssl.SSLException;

import org.greenrobot.eventbus.EventBus;
import org.reactivestreams.Subscription;

public class ModuleCoreImpl implements ModuleCore {

    /**
     * Used for resources, toasts, device info, the package-name check and DAO creation.
     * getApplicationContext() is used only when a toast is shown.
     */
    private Context context;

    /**
     * DAO singletons obtained in init(). The download listener, the install pipelines and fixState
     * all write each module's state column through mModuleDao.
     */
    private ModuleDao mModuleDao;
    private CategoryDao mCategoryDao;
    private ModuleHistoryDao mModuleHistoryDao;

    /**
     * Holds every login, catalogue, favorite, download and install subscription, so disposing it
     * in release() cancels them all at once.
     */
    private CompositeDisposable mCompositeDisposable;
    /**
     * One listener instance is attached to every download task. It finds the module for each
     * callback through the task tag set in update().
     */
    private MideaFileDownloadListener mMideaFileDownloadListener;

    /**
     * Counts the unzip and install pipelines that are running. hasLongTimeTask() reads it, and
     * while it is above zero catalogue refreshes are skipped.
     */
    private AtomicInteger mZipCount;

    /**
     * Copied from MapSDK once in init(). A later change to the SDK setting is not seen until
     * init() runs again.
     */
    private boolean autoUpdateAll;

    public ModuleCoreImpl(Context context) {
        this.context = context;
    }

    /**
     * Creates the shared state used by every other method. Calling any method before this one hits
     * the null composite or null DAOs.
     */
    @Override
    public void init() {
        mCompositeDisposable = new CompositeDisposable();
        mZipCount = new AtomicInteger(0);
        mModuleDao = ModuleDao.getInstance(context);
        mCategoryDao = CategoryDao.getInstance(context);
        mModuleHistoryDao = ModuleHistoryDao.getInstance(context);
        // The listener is built after the DAOs are assigned. Its callbacks read mModuleDao only
        // when they run, but they need it to be set by then.
        mMideaFileDownloadListener = getModuleDownloadListener();
        autoUpdateAll = MapSDK.isAuto_update_all();
    }

    /**
     * Builds the callback set that moves a module through its state values as its package
     * downloads. Pending writes 6, started writes 5, completed writes 1 and hands over to
     * install(), and paused or error resets to 0. Each callback recovers the ModuleInfo from the
     * task tag.
     */
    private MideaFileDownloadListener getModuleDownloadListener() {
        return new MideaFileDownloadListener() {

            @Override
            protected void pending(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                ModuleInfo info = (ModuleInfo) task.getTag();
                MLog.i(info.getName() + " download pending");
                // The state-first form of the progress event is posted before the database write,
                // so listeners learn of the waiting module even when the write is skipped.
                EventBus.getDefault().post(new RefreshModuleProgressEvent(6, info.getIdentifier()));
                // The write is skipped when the tag object already carries 6. This avoids a second
                // write for a module that update() or addFavorite() has already marked.
                if (info.getState() != 6) {
                    mModuleDao.setState(info.getIdentifier(), 6);
                }
            }

            @Override
            protected void started(BaseDownloadTask task) {
                String path;
                String oldPath;
                ModuleInfo info = (ModuleInfo) task.getTag();
                MLog.i(info.getName() + " download started");
                // Native and H5 modules keep their packages under different path helpers. The
                // old-version path is computed with the same helper as the new one.
                if (info.isNative()) {
                    path = URL.getModuleNativePath(info.getIdentifier(), info.getVersion());
                    oldPath = URL.getModuleNativePath(info.getIdentifier(), info.getOldVersion());
                } else {
                    path = URL.getModuleZipPath(info.getIdentifier(), info.getVersion());
                    oldPath = URL.getModuleZipPath(info.getIdentifier(), info.getOldVersion());
                }
                // The previous version's package is removed only when its path differs from the
                // file now being downloaded. If both versions map to one path, deleting it would
                // remove the target of this download.
                if (!TextUtils.equals(path, oldPath)) {
                    deleteFile(oldPath);
                }
                // The identifier-first form of the progress event carries a percentage, so this
                // resets the bar to 0 at the start.
                EventBus.getDefault().post(new RefreshModuleProgressEvent(info.getIdentifier(), 0));
                mModuleDao.setState(info.getIdentifier(), 5);
            }

            @Override
            protected void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                ModuleInfo info = (ModuleInfo) task.getTag();
                // Converts bytes to a whole percentage in float arithmetic so that integer
                // division does not floor it to 0. Example: 512 of 2048 bytes gives 0.25 * 100, so
                // 25 is posted.
                EventBus.getDefault().post(new RefreshModuleProgressEvent(info.getIdentifier(), (int) (1.0f * soFarBytes / totalBytes * 100)));
            }

            @Override
            protected void paused(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                ModuleInfo info = (ModuleInfo) task.getTag();
                MLog.i(info.getName() + " download paused");
                // A paused download goes back to state 0, and the UI gets the matching state
                // event.
                mModuleDao.setState(info.getIdentifier(), 0);
                EventBus.getDefault().post(new RefreshModuleProgressEvent(0, info.getIdentifier()));
            }

            @Override
            protected void completed(BaseDownloadTask task) {
                super.completed(task);
                ModuleInfo info = (ModuleInfo) task.getTag();
                MLog.i(info.getName() + " download completed");
                // State 1 is written before install() starts. If the install then fails, unZipH5
                // and installOther also leave the module at 1.
                mModuleDao.setState(info.getIdentifier(), 1);
                // install() runs inside the download callback. Because update() sets sync
                // callbacks and unZipH5 uses the trampoline scheduler, the unzip runs on the
                // downloader's callback thread.
                install(info);
            }

            @Override
            public void error(BaseDownloadTask task, Throwable err) {
                MLog.e(err);
                ModuleInfo info = (ModuleInfo) task.getTag();
                // Hidden modules fail without telling the user, but their state is still reset
                // below.
                if (!info.isHidden()) {
                    toast(context.getString(R.string.tips_module_download_failed, info.getName()));
                }
                mModuleDao.setState(info.getIdentifier(), 0);
                EventBus.getDefault().post(new RefreshModuleProgressEvent(0, info.getIdentifier()));

                // Since && binds tighter than ||, this reads as (SSL error whose message contains
                // "time out") or any socket timeout. Only those failures are handed back to the
                // downloader's pause list; other errors just leave the module at state 0.
                if (err instanceof SSLException && err.getMessage().contains("time out") || err instanceof SocketTimeoutException) {
                    MideaFileDownloader.getInstance().addPauseTask(task);
                }

            }
        };
    }

    /**
     * Removes a single file and ignores an empty path. A false result from delete() is not
     * checked, and exceptions are only logged.
     */
    private void deleteFile(@NonNull String path) {
        if (!TextUtils.isEmpty(path)) {
            try {
                File file = new File(path);
                if (file.exists()) {
                    file.delete();
                }
            } catch (Exception e) {
                MLog.e(e);
            }
        }
    }

    /**
     * Resolves a string resource and shows it through the String overload.
     */
    private void toast(@StringRes int strRes) {
        toast(context.getString(strRes));
    }

    /**
     * Toast must be shown from the main thread, so the message is sent there through an
     * Observable. This lets callbacks on io or download threads use it directly.
     */
    private void toast(String msg) {
        Observable.just(msg)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(String s) throws Exception {
                        Toast.makeText(context.getApplicationContext(), s, Toast.LENGTH_SHORT).show();
                    }
                });
    }

    /**
     * Drops the DAO and counter references and disposes every tracked subscription. The shared
     * downloader singleton is also destroyed. After this call, init() must run again before the
     * instance is used.
     */
    @Override
    public void release() {
        mModuleDao = null;
        mCategoryDao = null;
        mZipCount = null;
        if (mCompositeDisposable != null) {
            // dispose() cancels the subscriptions that are running. The composite is then cleared
            // and set to null.
            mCompositeDisposable.dispose();
            mCompositeDisposable.clear();
            mCompositeDisposable = null;
        }
        MideaFileDownloader.getInstance().destroy();
    }

    /**
     * Makes the user the current SDK user, saves the user row, then posts a sticky success event.
     * Because the event is sticky, a screen that subscribes later still receives it. If the
     * database write throws, the SDK fields have already changed but no success event is posted.
     */
    private void storeUserInfo(MapUserInfo mapUserInfo, List<String> roles) throws SQLException {
        // The username serves as uid. The same value names the per-user database in getUserInfo.
        mapUserInfo.setUid(mapUserInfo.getUsername());
        MapSDK.setCurrentUser(mapUserInfo);
        // Roles are stored as the List's toString form: ["admin","dev"] becomes "[admin, dev]",
        // and a null list becomes an empty string.
        MapSDK.setRolesTag(roles != null ? roles.toString() : "");
        MapSDK.setLastUpdateTime(System.currentTimeMillis());
        mapUserInfo.setLastLoginTime(System.currentTimeMillis());
        UserDao.getInstance(context)
                .createOrUpdate(mapUserInfo);

        EventBus.getDefault().postSticky(new LoginEvent(MdEvent.Status.Success));
    }

    /**
     * Builds a signed parameter map on an io thread, sends the password login, and on success
     * stores credentials and user data. Results reach the UI only as sticky LoginEvents. The plain
     * password is kept in the SDK only after the server accepts it.
     */
    @Override
    public void pwdLogin(String username, final String originalPwd) {
        MapObserver<Result<PwdLogin>> observer = new MapObserver<Result<PwdLogin>>() {

            @Override
            public void onSuccess(Result<PwdLogin> pwdLoginResult) throws Exception {
                // The plain password is stored only here, after a successful response. The request
                // itself carries the encrypted form built below.
                MapSDK.setPassword(originalPwd);
                MapSDK.setSecretKey(pwdLoginResult.getData().getSecretKey());
                MapSDK.setAccessToken(pwdLoginResult.getData().getAccessToken());
                MapSDK.setAppAccess(pwdLoginResult.getData().getPrivileges().getAppAccess());
                storeUserInfo(pwdLoginResult.getData().getUserInfo(), pwdLoginResult.getData().getPrivileges().getRoles());
            }

            @Override
            public void onFailed(Throwable throwable) {
                // The failure event carries the throwable's message. For HTTP errors it also
                // carries the server error code, so the UI can tell server rejections from
                // transport failures.
                LoginEvent loginEvent = new LoginEvent(MdEvent.Status.Fail, throwable.getMessage());
                if (throwable instanceof McHttpException) {
                    McHttpException e = (McHttpException) throwable;
                    loginEvent.setErrorCode(e.getErrorCode());
                }
                loginEvent.setMsg(throwable.getMessage());
                EventBus.getDefault().postSticky(loginEvent);
            }
        };

        Observable.just(username)
                .subscribeOn(Schedulers.io())
                .map(new Function<String, Map<String, String>>() {
                    @Override
                    public Map<String, String> apply(String username) throws Exception {
                        // A TreeMap with natural string order keeps the keys sorted. The map
                        // passed to sign() is therefore ordered appKey, appVersion, deviceId,
                        // deviceName, encrypt, osVersion, password, platform, username.
                        Map<String,String> map = new TreeMap<>(new Comparator<String>() {
                            @Override
                            public int compare(String o1, String o2) {
                                return o1.compareTo(o2);
                            }
                        });
                        map.put("appKey", MapSDK.getBaseAppKey());
                        map.put("appVersion", URL.APP_VERSION);
                        map.put("deviceId", DeviceInfoUtil.getDeviceId(context));
                        map.put("encrypt", String.valueOf(true));
                        map.put("osVersion", Build.VERSION.RELEASE);
                        map.put("deviceName", Build.MODEL);
                        // Only the DES-encrypted password, keyed by the base app key, goes into
                        // the request. The encrypt flag above is sent as the string "true".
                        map.put("password", AlgorithmUtil.DES.encryptString(MapSDK.getBaseAppKey(), originalPwd));
                        map.put("platform", String.valueOf(2));
                        map.put("username", username);
                        // The signature is computed before its own key is added, so the "sign"
                        // entry is not part of the map handed to sign().
                        map.put("sign", MapSDK.sign(map));
                        return map;
                    }
                })
                .flatMap(new Function<Map<String, String>, ObservableSource<Result<PwdLogin>>>() {
                    @Override
                    public ObservableSource<Result<PwdLogin>> apply(Map<String, String> params) throws Exception {
                        return MapSDK.provideMapRestClient(context).pwdLogin(params);
                    }
                })
                .subscribe(observer);

        // The observer is added to the composite so that release() can cancel an unfinished login.
        mCompositeDisposable.add(observer);
    }

    /**
     * Returns a cold Observable for token-based login and leaves subscription to the caller. The
     * parameter map, including the stored secret key, is built when this method runs, not when the
     * stream is subscribed. Nothing is stored until someone subscribes.
     */
    @Override
    public Observable<Result<PwdLogin>> getAutoLoginObservable() {
        Map<String,String> map = new TreeMap<>(new Comparator<String>() {
            @Override
            public int compare(String o1, String o2) {
                return o1.compareTo(o2);
            }
        });
        map.put("appVersion", URL.APP_VERSION);
        map.put("osVersion", Build.VERSION.RELEASE);
        map.put("secretKey", MapSDK.getSecretKey());
        // Same signing rule as in pwdLogin: keys are sorted, and sign() is computed before the
        // "sign" key exists.
        map.put("sign", MapSDK.sign(map));
        return MapSDK.provideMapRestClient(context).autoLogin(map)
                .doOnNext(new Consumer<Result<PwdLogin>>() {
                    @Override
                    public void accept(Result<PwdLogin> data) throws Exception {
                        // Credentials and user data are saved only when the result reports
                        // success. If storeUserInfo throws an SQLException inside doOnNext, the
                        // subscriber receives it as an error.
                        if (data.isSuccess()) {
                            MapSDK.setSecretKey(data.getData().getSecretKey());
                            MapSDK.setAccessToken(data.getData().getAccessToken());
                            MapSDK.setAppAccess(data.getData().getPrivileges().getAppAccess());
                            storeUserInfo(data.getData().getUserInfo(), data.getData().getPrivileges().getRoles());
                        }
                    }
                });
    }

    /**
     * Takes user data supplied by the host app instead of calling the login endpoint. It parses
     * the JSON with Gson, fills in the uid and position name, and stores it like a normal login.
     */
    @Override
    public void getUserInfo(String userInfoJson, List<String> roles) {
        MapUserInfo info = new Gson().fromJson(userInfoJson, MapUserInfo.class);
        info.setUid(info.getUsername());
        //创建数据库文件
        MSSqliteOpenHelper.getHelperWithUid(context, info.getUsername());
        // The position name is read from the user's extras object and copied to a top-level field.
        info.setPositionName(info.getExtras(MapUserInfo.UserExtras.class).getPositionName());
        try {
            storeUserInfo(info, roles);
        } catch (SQLException e) {
            e.printStackTrace();
            // A failed database write becomes a sticky failure LoginEvent, mirroring pwdLogin's
            // failure path.
            EventBus.getDefault().postSticky(new LoginEvent(MdEvent.Status.Fail, e.getMessage()));
        }

    }

    /**
     * Calls the logout endpoint on io. Local auth is cleared only after the server confirms, and
     * only after the listener has seen the result. On failure the listener is told and the stored
     * auth is kept.
     */
    @Override
    public void logout(final LogoutListener listener) {
        MapObserver<Result> observer = new MapObserver<Result>() {

            @Override
            public void onSuccess(Result o) throws Exception {
                if (listener != null) {
                    listener.afterLogout(o);
                }
                MapSDK.clearAuth();
            }

            @Override
            public void onFailed(Throwable e) {
                if (listener != null) {
                    listener.onFailed(e);
                }
            }
        };
        MapSDK.provideMapRestClient(context)
                .logout()
                .subscribeOn(Schedulers.io())
                .subscribe(observer);

        mCompositeDisposable.add(observer);
    }

    /**
     * True while the downloader has tasks or any unzip or install pipeline is counted in
     * mZipCount.
     */
    @Override
    public boolean hasLongTimeTask() {
        return MapSDK.hasDownloadTask() || mZipCount.get() > 0;
    }

    /**
     * Default refresh: no callback, and auto-download is enabled once the request ends.
     */
    @Override
    public void getWidgets() {
        getWidgets(null, true);
    }

    @Override
    public void getWidgets(AfterGetWidgets callback, boolean uiAcitve) {
        getWidgets(callback, uiAcitve, false);
    }

    /**
     * The without-token variants send platform 2, the base app key and the app version instead of
     * the user's credentials.
     */
    @Override
    public void getWidgetsWithoutToken() {
        getWidgets(null, true, true);
    }

    @Override
    public void getWidgetsWithoutToken(AfterGetWidgets callback, boolean uiAcitve) {
        getWidgets(callback, uiAcitve, true);
    }

    /**
     * Fetches the module catalogue and rewrites the local tables in one transaction. When the
     * request finishes, it posts a refresh event, runs the callback and, if the UI is active,
     * starts auto-downloads. The flag picks the token-less request.
     */
    private void getWidgets(final AfterGetWidgets callback, final boolean uiAcitve, boolean flag) {
        // While downloads or installs are running, no request is made and the tables are not
        // rewritten. Listeners still get a refresh event so they can reload from the database.
        if (hasLongTimeTask()) {
            EventBus.getDefault().post(new MdEvent.RefreshModuleEvent());
            return;
        }
        MapObserver<Result<GetWidgets>> observer = new MapObserver<Result<GetWidgets>>() {
            @Override
            public void onSuccess(final Result<GetWidgets> getWidgetsResult) throws Exception {
                final List<CategoryInfo> categories = getWidgetsResult.getData().getCategories();
                // Running deprecateAll and every insert in one transaction means a failed insert
                // rolls back the deprecation too, so the old catalogue stays visible.
                TransactionManager.callInTransaction(mModuleDao.getDao().getConnectionSource(), new Callable<Boolean>() {

                    @Override
                    public Boolean call() throws Exception {
                        //每次取完之后先将原有的所有状态字段刷为不可用，以便在界面仅显示接口所返回的。
                        mModuleDao.deprecateAll();
                        // An empty or missing category list commits with every module deprecated,
                        // so the UI then shows no modules.
                        if (categories == null || categories.isEmpty()) {
                            return true;
                        }
                        for (CategoryInfo category : categories) {
                            mCategoryDao.createOrUpdate(category);
                            final List<ModuleInfo> modules = category.getModules();
                            for (ModuleInfo module : modules) {
                                // Each module row records its category's name for later grouping.
                                module.setCategoryName(category.getName());
                                mModuleDao.insertOrUpdate(module);
                            }
                        }
                        return true;
                    }
                });
            }

            @Override
            public void onFailed(Throwable throwable) {
                MLog.e(throwable);
            }

        };
        Observable<Result<GetWidgets>> observable;
        if (flag) {
            observable = MapSDK.provideMapRestClient(context).getWidgets(2, MapSDK.getBaseAppKey(), URL.APP_VERSION);
        } else if (context.getPackageName().contains("com.mideadc")) {
            // Apps whose package name contains a particular prefix send the access token and
            // department id. All other apps use the parameterless request.
            observable = MapSDK.provideMapRestClient(context).getWidgets(MapSDK.getAccessToken(), MapSDK.getDeptId());
        } else {
            observable = MapSDK.provideMapRestClient(context).getWidgets();
        }
        observable.subscribeOn(Schedulers.io())
                .compose(new Retry<Result<GetWidgets>>())
                .doOnTerminate(new Action() {
                    @Override
                    public void run() throws Exception {
                        // doOnTerminate runs on both success and error, so the refresh event, the
                        // callback and auto-download happen either way. It does not run if the
                        // request is disposed.
                        EventBus.getDefault().post(new MdEvent.RefreshModuleEvent());
                        if (callback != null) {
                            callback.doAfter();
                        }
                        // Auto-download starts only when the caller says the UI is active.
                        if (uiAcitve) {
                            executeAutoDownload();
                        }
                    }
                })
                .subscribe(observer);

        mCompositeDisposable.add(observer);
    }

    /**
     * Picks either every module or only those the DAO marks for auto-update, depending on the flag
     * from init(). It then starts downloads for them, but only on Wi-Fi. Any database or download
     * exception is logged and stops the loop.
     */
    private void executeAutoDownload() {
        try {
            List<ModuleInfo> modules;
            if (autoUpdateAll) {
                modules = mModuleDao.queryAll();
            } else {
                modules = mModuleDao.queryForAutoUpdate();
            }
            if (SystemUtil.isWifiConnected(context)) {
                for (ModuleInfo module : modules) {
                    // A module is skipped only when it is not updatable and its files are already
                    // on disk. Updatable modules, and missing ones, go to update().
                    if (!module.isUpdatable() && isExits(module)) {
                        continue;
                    }
                    update(module);
                }
            }
        } catch (Exception e) {
            MLog.e(e);
        }
    }

    /**
     * Checks for the downloaded package file of the module's current version. This differs from
     * isExits, which looks for the extracted index.html.
     */
    @Override
    public boolean isDownloadedPackExits(ModuleInfo moduleInfo) {
        String path;
        if (moduleInfo.isNative()) {
            path = URL.getModuleNativePath(moduleInfo.getIdentifier(), moduleInfo.getVersion());
        } else {
            path = URL.getModuleZipPath(moduleInfo.getIdentifier(), moduleInfo.getVersion());
        }
        return FileUtil.isExist(path);
    }

    /**
     * For modType 0, builds a download task for the module's bundle and queues it with the shared
     * downloader. Every other type skips the download and goes straight to install().
     */
    @Override
    public void update(final ModuleInfo module) {
        if (module.getModType() == 0) {
            Disposable disposable = Observable.just(module)
                    .subscribeOn(Schedulers.io())
                    .filter(new Predicate<ModuleInfo>() {
                        @Override
                        public boolean test(ModuleInfo info) throws Exception {
                            // A module with no bundle name is dropped silently. No task is
                            // created, no state is written and no event is posted.
                            return !TextUtils.isEmpty(info.getBundle());
                        }
                    })
                    .doOnNext(new Consumer<ModuleInfo>() {
                        @Override
                        public void accept(ModuleInfo moduleInfo) throws Exception {
                            // The module is marked waiting (6) on the io thread before the task
                            // exists, so the UI shows it queued straight away.
                            EventBus.getDefault().post(new RefreshModuleProgressEvent(6, moduleInfo.getIdentifier()));
                            mModuleDao.setState(moduleInfo.getIdentifier(), 6);
                        }
                    })
                    .observeOn(Schedulers.single())
                    .map(new Function<ModuleInfo, BaseDownloadTask>() {
                        // Runs on RxJava's single scheduler, so task creation for concurrent
                        // updates happens one at a time.
                        @Override
                        public BaseDownloadTask apply(ModuleInfo info) throws Exception {
                            String path;
                            if (info.isNative()) {
                                path = URL.getModuleNativePath(info.getIdentifier(), info.getVersion());
                            } else {
                                path = URL.getModuleZipPath(info.getIdentifier(), info.getVersion());
                            }

                            // The ModuleInfo goes on the task as its tag, which is how the shared
                            // listener finds the module. Sync callback makes FileDownloader call
                            // the listener on its own thread instead of posting to the main
                            // thread.
                            return FileDownloader.getImpl()
                                    .create(URL.getDownloadUrl(info.getBundle()))
                                    .setPath(path)
                                    .setTag(info)
                                    .setSyncCallback(true)
                                    .setListener(mMideaFileDownloadListener);
                        }
                    })
                    .subscribe(new Consumer<BaseDownloadTask>() {
                        @Override
                        public void accept(BaseDownloadTask downloadTask) throws Exception {
                            MideaFileDownloader.getInstance().enqueue(downloadTask);
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Exception {
                            // A failure while building or queuing the task resets the module to
                            // state 0 and posts a matching event. The captured module is used
                            // because the failing stage's value is not available here.
                            MLog.e(throwable);
                            EventBus.getDefault().post(new RefreshModuleProgressEvent(0, module.getIdentifier()));
                            mModuleDao.setState(module.getIdentifier(), 0);
                        }
                    });

            mCompositeDisposable.add(disposable);
        } else {
            install(module);
        }
    }

    /**
     * Adds one module to the server's favorites. On success it records the favorite locally and
     * starts its download or install through update(). If other long tasks are running, it first
     * marks the module waiting (6), but it still sends the request.
     */
    @Override
    public void addFavorite(final ModuleInfo module) {
        if (hasLongTimeTask()) {
            MLog.i(module.getName() + " waiting because has long time task");
            EventBus.getDefault().post(new RefreshModuleProgressEvent(6, module.getIdentifier()));
            module.setState(6);
            mModuleDao.setState(module.getIdentifier(), 6);
        }
        MapObserver<Result> observer = new MapObserver<Result>() {
            @Override
            public void onSuccess(Result o) throws Exception {
                MLog.i(module.getName() + " add to favorite success");
                // The DAO's favorite flag is set first, then the in-memory object gets display
                // type 2 before update() reads it.
                mModuleDao.addFavorite(module);
                module.setDisplayType(2);
                EventBus.getDefault().post(new MdEvent.RefreshModuleEvent());
                update(module);
            }

            @Override
            public void onFailed(Throwable e) {
                MLog.e(e);
                // Hidden modules fail silently, and the base observer's own toast is also
                // suppressed through showToast below.
                if (!module.isHidden()) {
                    toast(context.getString(R.string.tips_module_favorite_fail, module.getName()));
                }
                EventBus.getDefault().post(new RefreshModuleProgressEvent(0, module.getIdentifier()));
                mModuleDao.setState(module.getIdentifier(), 0);
            }

            @Override
            public boolean showToast(Throwable e) {
                // Tells the base observer whether to show its error toast, using the module's
                // visibility.
                return !module.isHidden();
            }

        };

        MapSDK.provideMapRestClient(context)
                .addFavorite(new String[]{module.getIdentifier()})
                .subscribeOn(Schedulers.io())
                .compose(new Retry<Result>())
                .subscribe(observer);


        mCompositeDisposable.add(observer);
    }

    /**
     * Batch form of addFavorite. The identifiers go in one request, in the collection's iteration
     * order. On success every module is marked a favorite locally, and update() runs for each only
     * when needDownload is true.
     */
    @Override
    public void addFavorite(final Collection<ModuleInfo> modules, final boolean needDownload) {
        String[] ids = new String[modules.size()];
        int i = 0;
        for (ModuleInfo item : modules) {
            ids[i++] = item.getIdentifier();
        }

        // Like the single form, this marks every module waiting (6) when other long tasks are
        // running, but it still sends the request.
        if (hasLongTimeTask()) {
            MLog.i("modules waiting because has long time task");
            for (ModuleInfo module : modules) {
                EventBus.getDefault().post(new RefreshModuleProgressEvent(6, module.getIdentifier()));
                module.setState(6);
                mModuleDao.setState(module.getIdentifier(), 6);
            }
        }
        MapObserver<Result> observer = new MapObserver<Result>() {
            @Override
            public void onSuccess(Result o) throws Exception {
                MLog.i(" modules add to favorite success");
                for (final ModuleInfo item : modules) {
                    mModuleDao.addFavorite(item);
                    item.setDisplayType(2);
                    if (needDownload) {
                        update(item);
                    }
                }
                // One refresh event is posted after the whole batch, not one per module.
                EventBus.getDefault().post(new MdEvent.RefreshModuleEvent());
            }

            @Override
            public void onFailed(Throwable e) {
                MLog.e(e);
                for (ModuleInfo module : modules) {
                    if (!module.isHidden()) {
                        toast(context.getString(R.string.tips_module_favorite_fail, module.getName()));
                    }
                    EventBus.getDefault().post(new RefreshModuleProgressEvent(0, module.getIdentifier()));
                    mModuleDao.setState(module.getIdentifier(), 0);
                }
                // On failure, each visible module gets a toast, every module is reset to 0, and
                // the list is refreshed once.
                EventBus.getDefault().post(new MdEvent.RefreshModuleEvent());
            }

            @Override
            public boolean showToast(Throwable e) {
                return true;
            }

        };

        MapSDK.provideMapRestClient(context)
                .addFavorite(ids)
                .subscribeOn(Schedulers.io())
                .compose(new Retry<Result>())
                .subscribe(observer);

        mCompositeDisposable.add(observer);
    }

    /**
     * Removes one favorite on the server. On success it clears the local flag, posts refresh and
     * delete events, then deletes the module's files. A failure is only logged, so the local data
     * is left as it was.
     */
    @Override
    public void removeFavorite(final ModuleInfo module) {
        MapObserver<Result> observer = new MapObserver<Result>() {
            @Override
            public void onSuccess(Result o) throws Exception {
                mModuleDao.removeFavorite(module);
                EventBus.getDefault().post(new MdEvent.RefreshModuleEvent());
                // The delete event carries a null module list here. The batch form passes the
                // removed collection.
                EventBus.getDefault().post(new MdEvent.ModuleDeleteEvent(null, true));
                unInstall(module);
            }

            @Override
            public void onFailed(Throwable e) {
                MLog.e(e);
            }
        };

        MapSDK.provideMapRestClient(context)
                .removeFavorite(new String[]{module.getIdentifier()})
                .subscribeOn(Schedulers.io())
                .compose(new Retry<Result>())
                .subscribe(observer);

        mCompositeDisposable.add(observer);
    }

    /**
     * Convenience overload that always uninstalls the removed modules.
     */
    @Override
    public void removeFavorite(final List<ModuleInfo> modules) {
        removeFavorite(modules, true);
    }

    /**
     * Batch removal in a single request. On success every module's favorite flag is cleared, and
     * files are deleted only when needUnInstall is true. Both outcomes post a ModuleDeleteEvent
     * with the collection: with true on success, with the error on failure.
     */
    @Override
    public void removeFavorite(final Collection<ModuleInfo> modules, final boolean needUnInstall) {
        String[] ids = new String[modules.size()];
        int i = 0;
        for (ModuleInfo item : modules) {
            ids[i++] = item.getIdentifier();
        }
        MapObserver<Result> observer = new MapObserver<Result>() {
            @Override
            public void onSuccess(Result o) throws Exception {
                for (final ModuleInfo module : modules) {
                    mModuleDao.removeFavorite(module);
                    if (needUnInstall) {
                        unInstall(module);
                    }
                }
                EventBus.getDefault().post(new MdEvent.ModuleDeleteEvent(modules, true));
            }

            @Override
            public void onFailed(Throwable e) {
                MLog.e(e);
                EventBus.getDefault().post(new MdEvent.ModuleDeleteEvent(modules, e));
            }

            @Override
            public boolean showToast(Throwable e) {
                return true;
            }

        };

        MapSDK.provideMapRestClient(context)
                .removeFavorite(ids)
                .subscribeOn(Schedulers.io())
                .compose(new Retry<Result>())
                .subscribe(observer);

        mCompositeDisposable.add(observer);
    }

    /**
     * Deletes an H5 module's extracted directory contents and its current-version package on an io
     * thread. A null module and native modules leave the disk as it is.
     */
    private void unInstall(final ModuleInfo module) {
        if (module == null) {
            return;
        }
        Disposable disposable = Flowable.just(module)
                .subscribeOn(Schedulers.io())
                .subscribe(new Consumer<ModuleInfo>() {
                    @Override
                    public void accept(ModuleInfo mi) throws Exception {
                        if (!mi.isNative()) {
                            FileCopeTool.delAllFile(URL.getModulePath(mi.getIdentifier()));
                            FileCopeTool.deleteFile(URL.getModuleZipPath(mi.getIdentifier(), mi.getVersion()));
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        MLog.e(throwable);
                    }
                });

        mCompositeDisposable.add(disposable);
    }

    @Override
    public void install(final ModuleInfo module) {
        // Posts state 2 at once, before the unzip pipeline writes it to the database.
        EventBus.getDefault().post(new RefreshModuleProgressEvent(2, module.getIdentifier()));
        // modType 0 modules are unpacked, split into native and H5. Other types need no file work
        // and only have their version and state updated.
        if (module.getModType() == 0) {
            if (module.isNative()) {
                unZipNative(module);
            } else {
                unZipH5(module);
            }
        } else {
            installOther(module);
        }
    }

    @Deprecated
    private void unZipNative(ModuleInfo info) {
        //TODO 原生模块解压
    }

    /**
     * Unpacks an H5 module's downloaded package into its module directory and records the new
     * version. The trampoline scheduler runs everything on the calling thread before this method
     * returns. mZipCount is raised on subscribe and lowered on terminate, which keeps catalogue
     * refreshes blocked meanwhile.
     */
    private void unZipH5(final ModuleInfo module) {
        Disposable disposable = Flowable.just(module)
                .subscribeOn(Schedulers.trampoline())
                .doOnNext(new Consumer<ModuleInfo>() {
                    @Override
                    public void accept(ModuleInfo moduleInfo) throws Exception {
                        MLog.i(moduleInfo.getName() + " unzipping");
                        // State 2 is stored before the old files are removed. If the process dies
                        // mid-unzip, fixState finds 2 with no index.html and moves the module back
                        // to 1.
                        mModuleDao.setState(moduleInfo.getIdentifier(), 2);
                        String newPath = URL.getModuleZipPath(moduleInfo.getIdentifier(), moduleInfo.getVersion());
                        String oldPath = URL.getModulePath(moduleInfo.getIdentifier());
                        // The existing directory is removed first, so files from the previous
                        // version cannot mix with the new ones.
                        FileUtil.deleteFile(oldPath);
                        try {
                            ZipUtils.unZipFile(newPath, oldPath);
                            FileCopeTool.copyFile(moduleInfo.getIdentifier());
                            // The stored version is advanced and the state set to 3 only after the
                            // unzip and copy succeed.
                            mModuleDao.convertVersion(moduleInfo);
                            mModuleDao.setState(moduleInfo.getIdentifier(), 3);
                            moduleInfo.isHidden();
                            EventBus.getDefault().post(new RefreshModuleProgressEvent(3, moduleInfo.getIdentifier()));
                        } catch (Exception e) {
                            MLog.e(e);
                            // A partly extracted directory is deleted and the state goes back to
                            // 1. The package is still on disk for a later install() attempt.
                            FileUtil.deleteFile(oldPath);
                            mModuleDao.setState(moduleInfo.getIdentifier(), 1);
                            if (!moduleInfo.isHidden()) {
                                toast(context.getString(R.string.tips_module_install_fail, moduleInfo.getName()));
                            }
                            // The exception is caught inside doOnNext, so the Flowable still
                            // completes normally and doOnTerminate lowers the counter.
                            EventBus.getDefault().post(new RefreshModuleFailEvent(moduleInfo));
                        }
                    }
                })
                .doOnSubscribe(new Consumer<Subscription>() {
                    @Override
                    public void accept(Subscription subscription) throws Exception {
                        // The increment runs when subscribe() is called, before the module is
                        // emitted, so hasLongTimeTask() is already true during the unzip.
                        mZipCount.incrementAndGet();
                    }
                })
                .doOnCancel(new Action() {
                    @Override
                    public void run() throws Exception {
                        int c = mZipCount.get();
                        // Lowers the count when the pipeline is cancelled, never going below 0.
                        mZipCount.set(Math.max(c - 1, 0));
                    }
                })
                .doOnTerminate(new Action() {
                    @Override
                    public void run() throws Exception {
                        // Decrements with a compare-and-set retry so that parallel pipelines do
                        // not lose updates. Example: with two installs running the count is 2,
                        // each finish lowers it by one to 0, and a count already at 0 stays 0.
                        int c;
                        do {
                            c = mZipCount.get();
                        } while (!mZipCount.compareAndSet(c, Math.max(c - 1, 0)));
                    }
                })
                .subscribe(Functions.emptyConsumer(), new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // doOnTerminate has already run before the error reaches this consumer, so
                        // only logging remains to be done here.
                        int c = mZipCount.get();
                        mZipCount.set(Math.max(c, 0));
                        MLog.e(throwable);
                    }
                });

        mCompositeDisposable.add(disposable);
    }

    /**
     * Finishes a non-modType-0 module without touching files: it records the new version and moves
     * the state to 3. It counts against mZipCount like unZipH5, and on a database error it falls
     * back to state 1 with a toast and a failure event.
     */
    private void installOther(final ModuleInfo module) {
        Disposable disposable = Flowable.just(module)
                .subscribeOn(Schedulers.trampoline())
                .doOnNext(new Consumer<ModuleInfo>() {
                    @Override
                    public void accept(ModuleInfo moduleInfo) throws Exception {
                        try {
                            mModuleDao.convertVersion(moduleInfo);
                            mModuleDao.setState(moduleInfo.getIdentifier(), 3);
                            moduleInfo.isHidden();
                            EventBus.getDefault().post(new RefreshModuleProgressEvent(3, moduleInfo.getIdentifier()));
                        } catch (Exception e) {
                            MLog.e(e);
                            mModuleDao.setState(moduleInfo.getIdentifier(), 1);
                            if (!moduleInfo.isHidden()) {
                                toast(context.getString(R.string.tips_module_install_fail, moduleInfo.getName()));
                            }
                            EventBus.getDefault().post(new RefreshModuleFailEvent(moduleInfo));
                        }
                    }
                })
                .doOnSubscribe(new Consumer<Subscription>() {
                    @Override
                    public void accept(Subscription subscription) throws Exception {
                        mZipCount.incrementAndGet();
                    }
                })
                .doOnCancel(new Action() {
                    @Override
                    public void run() throws Exception {
                        int c = mZipCount.get();
                        mZipCount.set(Math.max(c - 1, 0));
                    }
                })
                .doOnTerminate(new Action() {
                    @Override
                    public void run() throws Exception {
                        int c;
                        do {
                            c = mZipCount.get();
                        } while (!mZipCount.compareAndSet(c, Math.max(c - 1, 0)));
                    }
                })
                .subscribe(Functions.emptyConsumer(), new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        int c = mZipCount.get();
                        mZipCount.set(Math.max(c, 0));
                        MLog.e(throwable);
                    }
                });

        mCompositeDisposable.add(disposable);
    }

    /**
     * Repairs state values left behind by an interrupted download or install, for example after
     * the process restarts. Any module whose files are present becomes 3. A missing module at 2
     * goes back to 1, and one at 5 or 6 goes back to 0. Errors are printed and end the scan.
     */
    @Override
    public void fixState() {
        try {
            List<ModuleInfo> list = mModuleDao.getDao().queryForAll();
            for (ModuleInfo info : list) {
                // Non-modType-0 modules always count as present here, so they are always set to 3.
                if (isExits(info)) {
                    mModuleDao.setState(info.getIdentifier(), 3);
                } else {
                    if (info.getState() == 2) {
                        mModuleDao.setState(info.getIdentifier(), 1);
                    } else if (info.getState() == 5) {
                        mModuleDao.setState(info.getIdentifier(), 0);
                    } else if (info.getState() == 6) {
                        mModuleDao.setState(info.getIdentifier(), 0);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reports whether a module is installed. H5 modules of type 0 need index.html in their module
     * directory, native type-0 modules report false, and every other type reports true.
     */
    @Override
    public boolean isExits(ModuleInfo moduleInfo) {
        if (moduleInfo.getModType() == 0) {
            if (moduleInfo.isNative()) {
                return false;
            }
            return FileCopeTool.isFileExist(URL.getModulePath(moduleInfo.getIdentifier()), "index.html");
        } else {
            return true;
        }
    }

    /**
     * Sends a new module order to the server, as an array of identifiers. On success it reloads
     * the catalogue through the ModuleBean singleton, so the local sort order comes from the
     * server's answer.
     */
    @Override
    public void updateSort(String[] ids) {
        MapObserver<Result> observer = new MapObserver<Result>() {
            @Override
            public void onSuccess(Result result) throws Exception {
                MLog.d("updateSort: " + result.toString());
                ModuleBean.getInstance(MapSDK.getContext()).getWidgets();
            }

            @Override
            public void onFailed(Throwable e) {
                MLog.e(e);
            }
        };

        MapSDK.provideMapRestClient(context)
                .sort(ids)
                .subscribeOn(Schedulers.io())
                .compose(new Retry<Result>())
                .subscribe(observer);

        mCompositeDisposable.add(observer);
    }

    /**
     * Returns the DAO's match for the identifier, or null when the query throws an SQLException.
     */
    @Override
    public ModuleInfo getModuleByIdentifier(String identifier) {
        ModuleInfo moduleInfo = null;

        try {
            moduleInfo = mModuleDao.queryForIdentifier(identifier);
        } catch (SQLException e) {
            MLog.e(e);
        }

        return moduleInfo;
    }

    /**
     * Unpacks the bundled web runtime archive from assets into the Cordova directory. It runs
     * synchronously on the caller's thread and counts against mZipCount. A directory entry named
     * "v8" marks the current bundle; when it is absent the folder and the cached zip are removed
     * so that both are rebuilt.
     */
    @Override
    public void unzipApp() {
        Disposable disposable = Flowable.just(0)
                .subscribeOn(Schedulers.trampoline())
                .doOnNext(new Consumer<Integer>() {
                    @Override
                    public void accept(Integer integer) throws Exception {
                        long l = System.currentTimeMillis();
                        String name = "www.zip";
                        String source = URL.WWW_PATH + "/" + name;
                        String version = "v8";
                        File zip = new File(source);
                        File dir = new File(URL.CORDOVA_PATH);
                        // remove is true when the Cordova directory is missing or contains no
                        // entry named "v8".
                        boolean remove = !dir.exists() || !Arrays.asList(dir.list()).contains(version);
                        if (remove) {
                            // The cached zip is deleted along with the folder, because the exists
                            // check below would otherwise skip the copy and unzip.
                            FileCopeTool.delFolder(URL.CORDOVA_PATH);
                            zip.delete();
                        }
                        File rootDir = new File(URL.WWW_PATH);
                        if (!rootDir.exists()) {
                            rootDir.mkdirs();
                        }
                        // Copying and unzipping happen only when no cached zip exists. A present
                        // zip is taken as a sign that the runtime is already extracted.
                        if (!zip.exists()) {
                            if (FileCopeTool.copyAssetsFile(context, name, source)) {
                                try {
                                    // Success is logged with the time taken since the start of
                                    // this step. A failed copy or unzip shows the
                                    // initialization-failure toast.
                                    ZipUtils.unZipFile(source, URL.CORDOVA_PATH);
                                    MLog.d("run cost:" + (System.currentTimeMillis() - l) + "ms");
                                } catch (Exception e) {
                                    toast(R.string.tips_initialize_fail);
                                    MLog.e(e);
                                }
                            } else {
                                toast(R.string.tips_initialize_fail);
                            }
                        }
                    }
                })
                .doOnSubscribe(new Consumer<Subscription>() {
                    @Override
                    public void accept(Subscription subscription) throws Exception {
                        mZipCount.incrementAndGet();
                    }
                })
                .doOnCancel(new Action() {
                    @Override
                    public void run() throws Exception {
                        int c = mZipCount.get();
                        mZipCount.set(Math.max(c - 1, 0));
                    }
                })
                .doOnTerminate(new Action() {
                    @Override
                    public void run() throws Exception {
                        int c = mZipCount.get();
                        mZipCount.set(Math.max(c - 1, 0));
                    }
                })
                .subscribe(Functions.emptyConsumer(), new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        MLog.e(throwable);
                    }
                });

        mCompositeDisposable.add(disposable);
    }

    /**
     * Returns the DAO's latest history entries for the given argument, or null when the query
     * throws an SQLException, so callers must handle null.
     */
    @Override
    public List<ModuleHistoryInfo> queryModuleHistory(int i) {
        try {
            return mModuleHistoryDao.queryForLastTime(i);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Returns categories in the DAO's sort order. Unlike the other queries here, database errors
     * are thrown to the caller.
     */
    @Override
    public List<CategoryInfo> category() throws SQLException {
        return mCategoryDao.queryAllBySort(true);
    }


}
