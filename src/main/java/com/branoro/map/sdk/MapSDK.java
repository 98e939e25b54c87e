package com.branoro.map.sdk;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.branoro.common.sdk.log.MLog;
import com.branoro.common.sdk.util.AlgorithmUtil;
import com.branoro.common.sdk.util.URL;
import com.branoro.commonui.CommonApplication;
import com.branoro.filedownloader.MideaFileDownloader;
import com.branoro.map.sdk.bean.ModuleBean;
import com.branoro.map.sdk.event.DownloadInterruption;
import com.branoro.map.sdk.event.MdEvent;
import com.branoro.map.sdk.model.MapUserInfo;
import com.branoro.map.sdk.rest.MapRestClient;
import com.branoro.map.sdk.rest.interceptor.MamLanguageInterceptor;
import com.branoro.map.sdk.rest.interceptor.MapRestInterceptor;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.jakewharton.retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadListener;
import com.liulishuo.filedownloader.FileDownloader;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.security.MessageDigest;
import java.util.Map;
import java.util.TreeMap;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Entry point of the MAM platform: login state (uid, tokens, current user, privileges, kept in
 * the preferences "map_sdk" so they survive a restart), the REST client and the app update
 * download. The server address is the MAM setting of URL until init(url) names another one.
 */
public class MapSDK {
    private static final String PREFS = "map_sdk";
    @SuppressLint("StaticFieldLeak")
    private static Context context;
    private static String baseUrl;
    private static MapRestClient mapRestClient;
    private static MapUserInfo currentUser;

    /**
     * Points the REST client at the given MAM base URL (ending in "/"), passed through
     * URL.resolve so a stand-in server set there takes its place.
     */
    public static synchronized void init(String url) {
        baseUrl = URL.resolve(url);
        mapRestClient = null;
    }

    public static Context getContext() {
        if (context == null) {
            context = CommonApplication.getAppContext();
        }
        return context;
    }

    private static void keepContext(Context c) {
        if (c != null && context == null) {
            context = c.getApplicationContext();
        }
    }

    private static SharedPreferences prefs() {
        return getContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static String getBaseAppKey() {
        return CommonApplication.getApp().getBaseAppKey();
    }

    public static String getUid() {
        return prefs().getString("uid", null);
    }

    public static void setUid(String uid) {
        prefs().edit().putString("uid", uid).apply();
    }

    public static String getAccessToken() {
        return prefs().getString("access_token", null);
    }

    public static void setAccessToken(String accessToken) {
        prefs().edit().putString("access_token", accessToken).apply();
    }

    public static String getSecretKey() {
        return prefs().getString("secret_key", null);
    }

    public static void setSecretKey(String secretKey) {
        prefs().edit().putString("secret_key", secretKey).apply();
    }

    /** The department of the logged-in user, null when none is known. */
    public static String getDeptId() {
        MapUserInfo user = getCurrentUser();
        return user == null ? null : user.getDeptId();
    }

    /** A module download of the app store is running. */
    public static boolean hasDownloadTask() {
        return MideaFileDownloader.getInstance().hasTask();
    }

    /**
     * Whether a module list update downloads every module with a new version, not only those
     * marked autoUpdate. Nothing in this app turns it on.
     */
    public static boolean isAuto_update_all() {
        return false;
    }

    /**
     * The password of the last MAM login, encrypted with AlgorithmUtil.MdCipher (callers decrypt
     * it); null when none is kept.
     */
    public static String getPassword() {
        return prefs().getString("password", null);
    }

    /** Keeps the password of a successful login, encrypted with AlgorithmUtil.MdCipher. */
    public static void setPassword(String password) {
        prefs().edit().putString("password", AlgorithmUtil.MdCipher.encryptString(password)).apply();
    }

    public static void setRolesTag(String rolesTag) {
        prefs().edit().putString("roles_tag", rolesTag).apply();
    }

    public static void setLastUpdateTime(long time) {
        prefs().edit().putLong("last_update_time", time).apply();
    }

    /**
     * The app feature switches of the logged-in user (JSON object), null before a login.
     */
    public static String getAppAccess() {
        return prefs().getString("app_access", null);
    }

    /** Keeps the app feature switches of a login (its privileges' appAccess; null forgets them). */
    public static void setAppAccess(JsonElement appAccess) {
        prefs().edit().putString("app_access", appAccess == null ? null : appAccess.toString()).apply();
    }

    /**
     * The logged-in user, null when nobody is logged in.
     */
    public static synchronized MapUserInfo getCurrentUser() {
        if (currentUser == null && isLogin()) {
            currentUser = getLastUser();
        }
        return currentUser;
    }

    /**
     * Also remembered as the last user, which stays after a logout.
     */
    public static synchronized void setCurrentUser(MapUserInfo user) {
        currentUser = user;
        if (user != null) {
            prefs().edit().putString("last_user", new Gson().toJson(user)).apply();
        }
    }

    public static MapUserInfo getLastUser() {
        String json = prefs().getString("last_user", null);
        return TextUtils.isEmpty(json) ? null : new Gson().fromJson(json, MapUserInfo.class);
    }

    public static boolean isLogin() {
        return !TextUtils.isEmpty(getAccessToken());
    }

    /**
     * Forgets the tokens, the password and the current user (after a logout).
     */
    public static synchronized void clearAuth() {
        currentUser = null;
        prefs().edit().remove("access_token").remove("password").remove("secret_key").remove("app_access").remove("roles_tag").apply();
    }

    /**
     * MD5 (hex) of the app key, then every non-empty key and value in key order, then the app
     * key again. The map passed in does not contain "sign" yet.
     */
    public static String sign(Map<String, String> params) {
        String appKey = String.valueOf(getBaseAppKey());
        StringBuilder sb = new StringBuilder(appKey);
        for (Map.Entry<String, String> entry : new TreeMap<>(params).entrySet()) {
            if (!TextUtils.isEmpty(entry.getKey()) && !TextUtils.isEmpty(entry.getValue())) {
                sb.append(entry.getKey()).append(entry.getValue());
            }
        }
        sb.append(appKey);
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(sb.toString().getBytes("UTF-8"));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** A REST client of the given calls below url (another server on the MAM host), through the MAM request interceptor. */
    public static <T> T createRestClient(String url, Class<T> calls) {
        return new Retrofit.Builder()
                .client(new OkHttpClient.Builder().addNetworkInterceptor(new MapRestInterceptor()).build())
                .baseUrl(url)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build()
                .create(calls);
    }

    public static synchronized MapRestClient provideMapRestClient(Context c) {
        keepContext(c);
        if (mapRestClient == null) {
            HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
            logging.setLevel(HttpLoggingInterceptor.Level.BASIC);
            OkHttpClient client = new OkHttpClient.Builder()
                    .addInterceptor(logging)
                    .addNetworkInterceptor(new MapRestInterceptor())
                    .addNetworkInterceptor(new MamLanguageInterceptor())
                    .build();
            mapRestClient = new Retrofit.Builder()
                    .client(client)
                    .baseUrl(baseUrl != null ? baseUrl : URL.getMamUrl())
                    .addConverterFactory(GsonConverterFactory.create())
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .build()
                    .create(MapRestClient.class);
        }
        return mapRestClient;
    }

    /**
     * Password login on the MAM server (ModuleCoreImpl.pwdLogin). The outcome is posted sticky as
     * LoginEvent: on success the tokens, the password and the user (uid = username) are stored first.
     */
    public static void login(final Context c, final String username, final String password) {
        keepContext(c);
        ModuleBean.getInstance(getContext()).pwdLogin(username, password);
    }

    /**
     * A download of the new app version to dir/name (not started). url is the version's bundle: a
     * full URL or a file of the MAM server (URL.getDownloadUrl). Its progress is posted as
     * MdEvent.RefreshAppUpdateProgressEvent: 0..100 while loading, 101 with the file path when
     * done, Integer.MIN_VALUE on failure; pausing posts DownloadInterruption.
     * FileDownloader runs its download service in the app's process (assets/filedownloader.properties).
     */
    public static BaseDownloadTask getUpdateAppTask(String url, String dir, String name) {
        FileDownloader.setup(getContext());
        final String path = new File(dir, name).getPath();
        return FileDownloader.getImpl().create(URL.getDownloadUrl(url)).setPath(path).setListener(new FileDownloadListener() {
            @Override
            protected void pending(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                post(0);
            }

            @Override
            protected void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                post(totalBytes > 0 ? (int) (100L * soFarBytes / totalBytes) : 0);
            }

            @Override
            protected void completed(BaseDownloadTask task) {
                EventBus.getDefault().post(new MdEvent.RefreshAppUpdateProgressEvent(101, path));
            }

            @Override
            protected void paused(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                EventBus.getDefault().post(new DownloadInterruption());
            }

            @Override
            protected void error(BaseDownloadTask task, Throwable e) {
                MLog.e(e);
                post(Integer.MIN_VALUE);
            }

            @Override
            protected void warn(BaseDownloadTask task) {
            }

            private void post(int progress) {
                EventBus.getDefault().post(new MdEvent.RefreshAppUpdateProgressEvent(progress, path));
            }
        });
    }
}
