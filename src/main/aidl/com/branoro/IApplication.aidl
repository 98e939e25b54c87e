// The main process's application, as the web process (web modules, their plugins) sees it.
// Implemented by com.branoro.web.impl.IApplicationImpl.
package com.branoro;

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
}
