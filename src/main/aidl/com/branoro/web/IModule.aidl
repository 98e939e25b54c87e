// Module access that the main process offers the web process (IModuleImpl serves it).
package com.branoro.web;

import com.branoro.map.sdk.model.ModuleInfo;
import com.branoro.web.cb.IAfterGetWidgets;

interface IModule {
    boolean isExits(in ModuleInfo moduleInfo);
    void pwdLogin(String uid, String pwd);
    void login(String username, String password);
    ModuleInfo queryForIdentifier(String identifier);
    void getWidgets(IAfterGetWidgets cb, boolean isShowDialog);
    void getWidgetsWithoutToken(IAfterGetWidgets cb, boolean isShowDialog);
    void update(in ModuleInfo moduleInfo);
    void increaseCount(in ModuleInfo moduleInfo);
    void refreshModule(in ModuleInfo moduleInfo);
    String getSDFile(String path);
    String getSDFile2(String path, String address);
    String getModulePath(String path);
}
