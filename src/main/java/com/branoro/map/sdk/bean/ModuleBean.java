/*
 * Forwards every call unchanged to one ModuleCore held by a process-wide singleton, so all screens
 * share the same login state and module store and get back exactly what the core returns. The
 * constructor sets up FileDownloader, then creates the core and calls its init(), so any core
 * reached through this class has already been initialised.
 */
package com.branoro.map.sdk.bean;

import android.content.Context;

import com.branoro.map.sdk.core.ModuleCoreImpl;
import com.branoro.map.sdk.model.ModuleInfo;
import com.branoro.map.sdk.rest.result.PwdLogin;
import com.drarezo.http.result.Result;
import com.liulishuo.filedownloader.FileDownloader;

import java.util.List;

import io.reactivex.Observable;

/**
 * The app's entry to the MAM core (ModuleCoreImpl): the user's login and the app store's
 * modules. The core is created and initialised with the first getInstance.
 */
public class ModuleBean extends BaseBean {
    /**
     * Set once by getInstance and never cleared, so the core it owns is never released through
     * this class.
     */
    private static ModuleBean instance;
    private final ModuleCore core;

    private ModuleBean(Context context) {
        // Runs before the core is created, so the downloader library is already set up when init()
        // runs.
        FileDownloader.setup(context);
        core = new ModuleCoreImpl(context);
        core.init();
    }

    /**
     * synchronized so concurrent first calls cannot build two cores; once the instance exists, the
     * context argument is ignored.
     */
    public static synchronized ModuleBean getInstance(Context context) {
        if (instance == null) {
            // The application context is kept because the singleton outlives any activity that
            // first asks for it.
            instance = new ModuleBean(context.getApplicationContext());
        }
        return instance;
    }

    public void pwdLogin(String username, String password) {
        core.pwdLogin(username, password);
    }

    /** Takes the user of another login (the IM login's userInfo JSON) as the current user. */
    public void getUserInfo(String userInfoJson, List<String> roles) {
        core.getUserInfo(userInfoJson, roles);
    }

    public Observable<Result<PwdLogin>> getAutoLoginObservable() {
        return core.getAutoLoginObservable();
    }

    public void logout(LogoutListener listener) {
        core.logout(listener);
    }

    public boolean isExits(ModuleInfo module) {
        return core.isExits(module);
    }

    public boolean hasLongTimeTask() {
        return core.hasLongTimeTask();
    }

    public void getWidgets() {
        core.getWidgets();
    }

    public void getWidgets(AfterGetWidgets callback, boolean uiActive) {
        core.getWidgets(callback, uiActive);
    }

    public void getWidgetsWithoutToken(AfterGetWidgets callback, boolean uiActive) {
        core.getWidgetsWithoutToken(callback, uiActive);
    }

    public void update(ModuleInfo module) {
        core.update(module);
    }

    public void fixState() {
        core.fixState();
    }

    public void addFavorite(ModuleInfo module) {
        core.addFavorite(module);
    }

    public void removeFavorite(ModuleInfo module) {
        core.removeFavorite(module);
    }

    public void removeFavorite(List<ModuleInfo> modules) {
        core.removeFavorite(modules);
    }

    public void updateSort(String[] ids) {
        core.updateSort(ids);
    }
}
