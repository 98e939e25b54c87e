package com.branoro.commonui;

import android.app.Application;
import android.content.Context;
import android.net.Uri;
import android.support.v4.app.FragmentActivity;

import com.branoro.common.sdk.util.URL;
import com.branoro.commonui.util.LocaleHelper;
import com.branoro.map.sdk.model.ModuleInfo;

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

    public static CommonApplication getApp() {
        return app;
    }

    public static CommonApplication getAppContext() {
        return app;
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
}
