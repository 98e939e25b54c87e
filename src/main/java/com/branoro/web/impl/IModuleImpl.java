/*
 * Serves the IModule Binder interface, letting callers log in, look up and update module records,
 * fetch widgets, count module use, ask for task-count refreshes and build module file paths. Most
 * calls forward to ModuleBean, ModuleDao, ModuleHistoryDao, LoginBean or URL. Callbacks passed in
 * are wrapped in local listeners that relay to the remote object. Database errors are printed
 * rather than thrown, so the identifier lookup reports failure as null.
 */
package com.branoro.web.impl;

import android.Manifest;
import android.os.RemoteException;
import android.text.TextUtils;

import com.branoro.bean.ConfigBean;
import com.branoro.bean.LoginBean;
import com.branoro.bean.ToastBean;
import com.branoro.common.sdk.log.MLog;
import com.branoro.common.sdk.util.URL;
import com.branoro.common.sdk.util.rxpermissions.RxPermissionsUtils;
import com.branoro.commonui.CommonApplication;
import com.branoro.events.RefreshModuleTaskCountEvent;
import com.branoro.map.sdk.bean.AfterGetWidgets;
import com.branoro.map.sdk.bean.ModuleBean;
import com.branoro.map.sdk.database.dao.ModuleDao;
import com.branoro.map.sdk.database.dao.ModuleHistoryDao;
import com.branoro.map.sdk.model.ModuleInfo;
import com.branoro.web.IModule;
import com.branoro.web.cb.IAfterGetWidgets;

import io.reactivex.functions.Consumer;

import java.sql.SQLException;

import org.greenrobot.eventbus.EventBus;

public class IModuleImpl extends IModule.Stub {

    @Override
    public void pwdLogin(String uid, String pwd) throws RemoteException {
        ModuleBean.getInstance(CommonApplication.getApp()).pwdLogin(uid, pwd);
    }


    @Override
    public void login(final String username, final String password) throws RemoteException {
        // An empty username or password is rejected with a toast before anything is stored or
        // requested.
        if (TextUtils.isEmpty(username) || TextUtils.isEmpty(password)) {
            ToastBean.getInstance().showToast("username password can't be null");
            return;
        }
        // The username is saved before the permission check, so it is kept even when permission is
        // denied or login later fails.
        ConfigBean.getInstance().config("sys_last_login_page_username", username);
        
        // Login goes ahead only after READ_PHONE_STATE is granted. The result arrives
        // asynchronously, so this method returns before the attempt starts.
        RxPermissionsUtils.request(CommonApplication.getAppContext(), Manifest.permission.READ_PHONE_STATE)
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean granted) throws Exception {
                        if (granted) {
                            LoginBean.getInstance().doLoginFromH5(username, password);
                        } else {
                            ToastBean.getInstance().showToast("Permissions grant failed , please go to setting");
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // Errors in the permission request are only logged; no toast is shown and
                        // login is not attempted.
                        MLog.e(throwable);
                    }
                });

    }

    @Override
    public ModuleInfo queryForIdentifier(String identifier) throws RemoteException {
        ModuleInfo moduleInfo;
        try {
            moduleInfo = ModuleDao.getInstance(CommonApplication.getApp()).queryForIdentifier(identifier);
        } catch (SQLException e) {
            e.printStackTrace();
            // A SQLException reaches the caller as null.
            return null;
        }
        return moduleInfo;
    }

    @Override
    public void getWidgets(final IAfterGetWidgets cb, boolean isShowDialog) throws RemoteException {
        // The remote callback may be null. When it is set, it is relayed through a local
        // AfterGetWidgets, and a RemoteException from a caller that has gone away is only printed.
        ModuleBean.getInstance(CommonApplication.getApp()).getWidgets(new AfterGetWidgets() {
            @Override
            public void doAfter() {
                if (cb != null) {
                    try {
                        cb.doAfter();
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }

                }
            }
        }, isShowDialog);
    }

    @Override
    public void getWidgetsWithoutToken(final IAfterGetWidgets cb, boolean isShowDialog) throws RemoteException {
        // Uses the same relay as getWidgets, but calls the module bean's token-free widget fetch.
        ModuleBean.getInstance(CommonApplication.getAppContext()).getWidgetsWithoutToken(new AfterGetWidgets() {

            @Override
            public void doAfter() {
                if (cb != null) {
                    try {
                        cb.doAfter();
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }

                }
            }
        }, isShowDialog);
    }


    @Override
    public boolean isExits(ModuleInfo moduleInfo) throws RemoteException {
        return ModuleBean.getInstance(CommonApplication.getApp()).isExits(moduleInfo);
    }

    @Override
    public void update(ModuleInfo moduleInfo) throws RemoteException {
        ModuleBean.getInstance(CommonApplication.getApp()).update(moduleInfo);
    }

    @Override
    public void increaseCount(ModuleInfo moduleInfo) throws RemoteException {
        try {
            ModuleHistoryDao.getInstance(CommonApplication.getApp()).increaseCount(moduleInfo);
        } catch (SQLException e) {
            // A failed count update is printed and otherwise ignored.
            e.printStackTrace();
        }
    }

    @Override
    public void refreshModule(ModuleInfo moduleInfo) throws RemoteException {
        // Only modules with a task-count URL trigger a refresh event, keyed by identifier; a null
        // moduleInfo is ignored.
        if (moduleInfo != null 
                && !TextUtils.isEmpty(moduleInfo.getTaskCountUrl())) {
            EventBus.getDefault().post(new RefreshModuleTaskCountEvent(moduleInfo.getIdentifier()));
        }
    }

    @Override
    public String getSDFile(String path) throws RemoteException {
        return URL.getSDFile(path);
    }

    @Override
    public String getSDFile2(String path, String address) throws RemoteException {
        if (TextUtils.isEmpty(address)) {
            return getSDFile(path);
        }
        return "file://" + URL.getModulePath(path) + address;
    }

    @Override
    public String getModulePath(String path) throws RemoteException {
        return URL.getModulePath(path);
    }
}
