/*
 * Serves the IApplication Binder interface so that callers of this stub can read session, user,
 * locale and version data held by the main app, and can trigger logout, re-login and update
 * events. Almost every method forwards to a process-wide singleton such as CommonApplication,
 * MapSDK, ConfigBean, LoginBean, PluginBean, IdmBean or MIMClient and returns its value unchanged.
 * logout and getIdmTgt return before their work ends and finish through listener callbacks. The
 * only state written here is the arg field cached on a passed MapUserInfo.
 */
package com.branoro.web.impl;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.RemoteException;
import android.text.TextUtils;

import com.branoro.IApplication;
import com.branoro.bean.ConfigBean;
import com.branoro.bean.IdmBean;
import com.branoro.bean.LoginBean;
import com.branoro.common.sdk.log.MLog;
import com.branoro.common.sdk.util.AlgorithmUtil;
import com.branoro.common.sdk.util.URL;
import com.branoro.commonui.CommonApplication;
import com.branoro.commonui.util.LocaleHelper;
import com.branoro.database.dao.OrganizationUserDao;
import com.branoro.im.sdk.MIMClient;
import com.branoro.im.sdk.model.IMUserInfo;
import com.branoro.map.sdk.MapSDK;
import com.branoro.map.sdk.bean.PluginBean;
import com.branoro.map.sdk.event.UpdateAppEvent;
import com.branoro.map.sdk.model.MapUserInfo;
import com.branoro.map.sdk.model.VersionInfo;
import com.branoro.model.OrganizationUser;
import com.branoro.web.cb.ITgtCallback;

import org.greenrobot.eventbus.EventBus;

public class IApplicationImpl extends IApplication.Stub {

    @Override
    public String getLastUid() throws RemoteException {
        return CommonApplication.getApp().getLastUid();
    }

    @Override
    public String getAccessToken() throws RemoteException {
        return MapSDK.getAccessToken();
    }

    @Override
    public String getLanguage() throws RemoteException {
        return LocaleHelper.getLanguage(CommonApplication.getAppContext());
    }

    @Override
    public void logout(boolean isDelPwd) throws RemoteException {
        // Stays empty when isDelPwd is true, so the login page gets no remembered password.
        String password = "";
        if (!isDelPwd) {
            String passwordPwd = ConfigBean.getInstance().get("user_password");
            // The user_password entry is stored encrypted and is decrypted here so that the login
            // page receives the plain value.
            password = AlgorithmUtil.MdCipher.decryptString(passwordPwd);
        }
        // A final copy is needed because password is reassigned above, and the anonymous listener
        // can only capture an effectively final variable.
        final String finalPassword = password;
        LoginBean.getInstance().doLogoutImmediately(new LoginBean.LogoutListener() {
            @Override
            public void onSuccess() {
                Intent intent = new Intent();
                //清空用户名
                intent.putExtra("user", "");
                //是否记住密码
                intent.putExtra("password", finalPassword);
                //跳转至登录页
                intent.setComponent(new ComponentName(CommonApplication.getAppContext(), "com.branoro.activity.LoginActivity"));
                // NEW_TASK is required to start an activity from the application context. Together
                // with CLEAR_TASK it discards the existing task, so back navigation cannot return
                // to screens from the ended session.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                CommonApplication.getApp().startActivity(intent);
                try {
                    String lastUid = ConfigBean.getInstance().get("sys_last_login_page_username");
                    if (TextUtils.isEmpty(lastUid)) {
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void doWebFinish() throws RemoteException {

    }

    @Override
    public String getAppkey() throws RemoteException {
        return CommonApplication.getApp().getBaseAppKey();
    }

    @Override
    public String getOrgUserExtras(MapUserInfo user) throws RemoteException {
        OrganizationUser oUser;
        // The looked-up OrganizationUser is cached in user.arg so that later calls on the same
        // object skip the database. If the query returns null, arg stays null and the next call
        // queries again.
        if (user.arg == null) {
            oUser = OrganizationUserDao.getInstance().queryForId(user.getUid(), MIMClient.getAppKey());
            user.arg = oUser;
        } else {
            oUser = (OrganizationUser) user.arg;
        }
        // A missing organization user yields an empty string rather than null.
        return oUser != null ? oUser.getExtras() : "";
    }

    @Override
    public boolean isMapLogin() throws RemoteException {
        return MapSDK.isLogin();
    }

    @Override
    public MapUserInfo getMapCurrentUser() throws RemoteException {
        return MapSDK.getCurrentUser();
    }

    @Override
    public VersionInfo getVersionInfo() throws RemoteException {
        VersionInfo appUpdateInfo = PluginBean.getInstance(CommonApplication.getApp()).getNewVersionInfo();
        return appUpdateInfo;
    }

    @Override
    public String getMapUid() throws RemoteException {
        return MapSDK.getUid();
    }

    @Override
    public String getUserPassword() throws RemoteException {
        // Returns the stored value as it is, still encrypted, unlike logout, which decrypts it
        // first.
        return ConfigBean.getInstance().get("user_password");
    }

    @Override
    public String getAppName() throws RemoteException {
        String appName = "";
        try {
            Context context = CommonApplication.getApp();
            PackageManager packageManager = context.getPackageManager();
            // The label comes from this package's own application info; if the package lookup
            // fails, appName stays empty.
            appName = packageManager.getPackageInfo(context.getPackageName(), 0).applicationInfo
                    .loadLabel(packageManager).toString();
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return appName;
    }

    @Override
    public String getAppVersion() throws RemoteException {
        return URL.APP_VERSION;
    }

    @Override
    public int getAppBuild() throws RemoteException {
        return URL.APP_BUILD;
    }

    @Override
    public String getDownloadUrl(String file) throws RemoteException {
        return URL.getDownloadUrl(file);
    }

    @Override
    public void postUpdateAppEvent() throws RemoteException {
        // Posts on the default EventBus and returns at once; subscribers registered in this
        // process handle the update.
        EventBus.getDefault().post(new UpdateAppEvent());
    }

    @Override
    public void restartMainProgressWebService() throws RemoteException {
        MLog.d("IApplicationImpl restartMainProgressWebService");
    }
    
    @Override
    public void restartLogin() throws RemoteException {

        // Restarts login for the username of the currently signed-in IM user.
        LoginBean.getInstance().doRestart(MIMClient.getIMUserInfo().getUser().getUsername());
    }

    @Override
    public void getIdmTgt(final ITgtCallback cb) throws RemoteException {
        // Bridges IdmBean's local callback to the remote ITgtCallback. This method returns before
        // the token arrives, and a RemoteException raised while delivering the token, for example
        // when the caller has gone away, is only printed.
        IdmBean.getInstance().updateIdmToken(new IdmBean.TgtCallBack() {
            @Override
            public void onResult(String tgt) {
                try {
                    cb.onResult(tgt);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        });
    }

	@Override
	public IMUserInfo getIMUserInfo() throws RemoteException {
		return MIMClient.getIMUserInfo();
	}
}
