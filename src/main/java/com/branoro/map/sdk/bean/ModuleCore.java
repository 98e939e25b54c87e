package com.branoro.map.sdk.bean;

import com.branoro.map.sdk.model.CategoryInfo;
import com.branoro.map.sdk.model.ModuleHistoryInfo;
import com.branoro.map.sdk.model.ModuleInfo;
import com.branoro.map.sdk.rest.result.PwdLogin;
import com.drarezo.http.result.Result;

import java.sql.SQLException;
import java.util.Collection;
import java.util.List;

import io.reactivex.Observable;

/**
 * The MAM core: login of the user and the app store's modules (sync, download, install,
 * favourites). init() before any other call, release() when done.
 */
public interface ModuleCore {
    void init();

    void release();

    /** Password login; the outcome is posted sticky as LoginEvent. */
    void pwdLogin(String username, String originalPwd);

    /** Login again with the stored secret key; stores the new tokens and user on success. */
    Observable<Result<PwdLogin>> getAutoLoginObservable();

    /** Stores the user given as JSON (e.g. by a web login) as the logged-in one. */
    void getUserInfo(String userInfoJson, List<String> roles);

    void logout(LogoutListener listener);

    /** A download or an unzip is running. */
    boolean hasLongTimeTask();

    void getWidgets();

    void getWidgets(AfterGetWidgets callback, boolean uiAcitve);

    void getWidgetsWithoutToken();

    void getWidgetsWithoutToken(AfterGetWidgets callback, boolean uiAcitve);

    boolean isDownloadedPackExits(ModuleInfo moduleInfo);

    void update(ModuleInfo module);

    void addFavorite(ModuleInfo module);

    void addFavorite(Collection<ModuleInfo> modules, boolean needDownload);

    void removeFavorite(ModuleInfo module);

    void removeFavorite(List<ModuleInfo> modules);

    void removeFavorite(Collection<ModuleInfo> modules, boolean needUnInstall);

    void install(ModuleInfo module);

    void fixState();

    boolean isExits(ModuleInfo moduleInfo);

    void updateSort(String[] ids);

    ModuleInfo getModuleByIdentifier(String identifier);

    void unzipApp();

    List<ModuleHistoryInfo> queryModuleHistory(int i);

    List<CategoryInfo> category() throws SQLException;
}
