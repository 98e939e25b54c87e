// The main process's application, as the web process (web modules, their plugins) sees it.
// Implemented by com.branoro.web.impl.IApplicationImpl.
package com.branoro;

import com.branoro.im.sdk.model.IMUserInfo;
import com.branoro.map.sdk.model.MapUserInfo;
import com.branoro.map.sdk.model.VersionInfo;
import com.branoro.web.cb.ITgtCallback;

interface IApplication {
    String getLastUid();
    String getAccessToken();
    String getLanguage();
    void logout(boolean isDelPwd);
    void doWebFinish();
    String getAppkey();
    boolean isMapLogin();
    String getMapUid();
    String getUserPassword();
    String getAppName();
    String getAppVersion();
    int getAppBuild();
    String getDownloadUrl(String file);
    void postUpdateAppEvent();
    void restartMainProgressWebService();
    void restartLogin();
    String getOrgUserExtras(in MapUserInfo user);
    MapUserInfo getMapCurrentUser();
    VersionInfo getVersionInfo();
    void getIdmTgt(ITgtCallback cb);
    IMUserInfo getIMUserInfo();
}
