package com.branoro.commonui;

import android.app.Application;
import android.content.Context;
import android.net.Uri;
import android.support.v4.app.FragmentActivity;

import android.widget.ImageView;

import com.branoro.common.sdk.log.MLog;
import com.branoro.common.sdk.util.URL;
import com.bumptech.glide.Glide;
import com.branoro.commonui.model.UserInfo;
import com.branoro.database.dao.OrganizationUserDao;
import com.branoro.glide.GlideUtil;
import com.branoro.map.sdk.MapSDK;
import com.branoro.map.sdk.model.MapUserInfo;
import com.branoro.model.OrganizationUser;
import com.branoro.commonui.util.LocaleHelper;
import com.branoro.map.sdk.model.ModuleInfo;

import java.io.IOException;
import java.util.Map;

import org.apache.cordova.CallbackContext;
import org.json.JSONArray;

/**
 * Base of the app's Application: one instance, reachable through getApp() / getAppContext()
 * as soon as the base context is attached. It holds the login state shared by all screens (the
 * last user id, the lock flag) and tracks the current activity (AppManager). The app decides
 * the rest (app key, clearing its data, logout, opening other apps).
 */
public abstract class CommonApplication extends Application {
    private static CommonApplication app;

    /** Uid of the logged-in user, null when nobody is logged in. */
    public String lastUid;
    /** Name, phone and mail of the logged-in user (watermarks show them). */
    public String lastName;
    public String phone;
    public String mail;
    private volatile boolean lock;
    /** The extras of the next H5 page the app opens (createH5Extra). */
    private Map<String, String> h5Extra;

    public static CommonApplication getApp() {
        return app;
    }

    public static CommonApplication getAppContext() {
        return app;
    }

    /** The app's string resource of that name; the name itself when there is none. */
    public String getStringByName(String name) {
        int id = getResources().getIdentifier(name, "string", getPackageName());
        return id == 0 ? name : getString(id);
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        app = this;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        app = this;
        AppManager.register(this);
        LocaleHelper.setLocale(this, LocaleHelper.getLanguage(this));
    }

    public String getLastUid() {
        return lastUid;
    }

    /** The logged-in user (MAM login), or null. */
    public UserInfo getMcUser() {
        MapUserInfo user = MapSDK.getCurrentUser();
        if (user == null) {
            return null;
        }
        return new UserInfo(user.getUid(), user.getName(),
                user.getExtras(MapUserInfo.UserExtras.class).getPositionName());
    }

    /** A person of the organisation directory (any app), or null when unknown. */
    public UserInfo getUserByUid(String uid) {
        OrganizationUser user = OrganizationUserDao.getInstance().queryForId(uid, null);
        return user == null ? null : new UserInfo(user.getUid(), user.getCn(), null);
    }

    /** Shows the head photo of the person uid (of appKey, any app when empty) in imageView. */
    public void loadHeadImage(ImageView imageView, String uid, String appKey) {
        OrganizationUser user = OrganizationUserDao.getInstance().queryForId(uid, appKey);
        if (user != null) {
            GlideUtil.loadHeadFromUrl(imageView, user.getPhoto());
        }
    }

    /** The name of the person uid from the organisation directory, else the uid itself. */
    public String getNickName(String uid) {
        UserInfo user = getUserByUid(uid);
        return user == null || user.getCn() == null ? uid : user.getCn();
    }

    /** Pauses image loading (while a list flings). */
    public void glidePause() {
        Glide.with(this).pauseRequests();
    }

    public void glideResume() {
        Glide.with(this).resumeRequests();
    }

    /** Reports an error that the user was not shown; here it goes to the log. */
    public void reportError(Throwable throwable) {
        MLog.e(throwable);
    }

    /** Hands extras to the next H5 page the app opens. */
    public void createH5Extra(Map<String, String> extra) {
        h5Extra = extra;
    }

    /** True while the app is in the background after the user left it (BACK on the home screen). */
    public boolean isLock() {
        return lock;
    }

    public void setLock(boolean lock) {
        this.lock = lock;
    }

    /**
     * The platform server (scheme and host, no trailing slash) that also serves the MAM REST
     * API; other APIs hang below it (e.g. host + "/muc-api/").
     */
    public String getHost() {
        Uri mam = Uri.parse(URL.getMamUrl());
        return mam.getScheme() + "://" + mam.getEncodedAuthority();
    }

    /** The name this app has on the server, e.g. in the identities of its QR codes. */
    public String getServerPackageName() {
        return getPackageName();
    }

    public abstract String getBaseAppKey();

    /** Forgets the logged-in user's in-memory data. */
    public abstract void clearData();

    /** Called first when a logout starts. */
    public abstract void onLogout();

    /** Opens the other app a module stands for. */
    public abstract void startUpForeignApp(FragmentActivity activity, ModuleInfo moduleInfo);

    /** Whether the app is one that the app itself starts (MideaCommonPlugin startApp). */
    public abstract boolean isWhiteList(String packageName);

    /** Compresses the pictures of a web module's compress call and answers it. */
    public abstract void compressPlugin(JSONArray args, CallbackContext callbackContext) throws IOException;
}
