/*
 * Drives login, restart and logout through one shared instance, choosing each path from the static
 * loginType. For IM, logins move the session data over and call MIMClient.connect on the
 * AppUtil.appPool() scheduler, building the connect settings in prepareMIMSdkOption. For MAM,
 * doLogin hands the credentials straight to MapSDK.login. Logout clears the database first and
 * wider app data on request, then logs MIMClient out in a finally block and reports to the
 * listener on the main thread. doLoginDelay and doRestart reconnect with the stored encrypted
 * password instead of asking the user.
 */
package com.branoro.bean;

import android.text.TextUtils;

import com.branoro.common.sdk.log.MLog;
import com.branoro.common.sdk.util.AlgorithmUtil;
import com.branoro.commonui.CommonApplication;
import com.branoro.database.McDatabaseHelper;
import com.branoro.im.sdk.MIMClient;
import com.branoro.im.sdk.MIMSdkOption;
import com.branoro.map.sdk.MapSDK;
import com.branoro.map.sdk.bean.ModuleBean;
import com.branoro.map.sdk.model.MapUserInfo;
import com.branoro.serviceno.bean.ServiceBean;
import com.branoro.type.LoginType;
import com.branoro.utils.AppUtil;
import com.branoro.utils.SyncUtil;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;

import java.util.concurrent.TimeUnit;

/**
 * 登陆bean
 * 说明：获取登陆实例信息
 * {@link com.branoro.bean.LoginBean#getInstance()}
 */
public class LoginBean {
    /**
     * Created lazily in getInstance; the class keeps no per-instance fields, so callers share one
     * object for method access.
     */
    private static LoginBean instance;

    private LoginBean(){}

    public static LoginBean getInstance(){
        // Double-checked creation: the outer test skips the lock once the instance exists, and the
        // inner test stops two threads that both passed the outer test from each creating one.
        if(instance==null){
            synchronized (LoginBean.class){
                if(instance==null){
                    instance=new LoginBean();
                }
            }
        }
        return instance;
    }

    //当前登陆类型
    public static LoginType loginType = LoginType.IM;

    /**
     * 延迟登陆
     * @param username
     */
    public void doLoginDelay(final String username){
        // Waits one second, then calls doRestart on the main thread; doRestart moves the IM
        // connect itself onto the app pool. Timer errors are only logged.
        Observable.timer(1000, TimeUnit.MILLISECONDS).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Long>() {
                    @Override
                    public void accept(Long aLong) throws Exception {
                        doRestart(username);
                    }
                },
                        new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) throws Exception {
                                MLog.e(throwable);
                            }
                        });
    }

    /**
     * H5 登陆
     * @param username
     * @param password
     */
    public void doLoginFromH5(final String username, final String password) {
        // Records an H5 origin in config; doLogin and faceLogin write false to the same key.
        ConfigBean.getInstance().config("sys_login_from_h5", true);
        MapSDK.setUid(username);
        Thread loginThread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Calls SessionBean.getInstance() without migrateSessionDataToIM, unlike
                    // doLogin, doRestart and faceLogin, which migrate before connecting.
                    SessionBean.getInstance();
                    MIMClient.connect(prepareMIMSdkOption(username, password, false, 0));
                } catch (Exception e) {
                    // This runs on its own thread, so a connect failure is logged by message only
                    // and never reaches the caller.
                    MLog.e(e.getMessage());
                }
            }
        });
        loginThread.setName("LoginThread");
        loginThread.start();
    }

    /**
     * 登陆
     * @param username
     * @param password
     */
    public void doLogin(final String username, final String password) {
        ConfigBean.getInstance().config("sys_login_from_h5", false);
        MapSDK.setUid(username);
        // The branch follows the static loginType; a value matching neither case does nothing
        // beyond the H5 flag and uid set above.
        switch (loginType) {
            case IM:
                // Observable.empty() completes at once on the app pool, so doOnTerminate just runs
                // the migration and connect on that background thread; subscribe() has no error
                // handler, so an exception here goes to RxJava's global error handler.
                Observable.empty().subscribeOn(AppUtil.appPool()).doOnTerminate(new Action() {
                    @Override
                    public void run() throws Exception {
                        SessionBean.getInstance().migrateSessionDataToIM();
                        MapSDK.setUid(username);
                        MIMClient.connect(prepareMIMSdkOption(username, password, false, 0));
                    }
                }).subscribe();
                break;
            case MAM:
                // MAM login calls MapSDK on the calling thread and uses no MIMSdkOption.
                MapSDK.login(CommonApplication.getAppContext(), username, password);
                break;
        }
    }

    /**
     * 设置登陆的一些配置信息
     * @param username
     * @param password
     * @param isRestart
     * @param passwordType
     */
    public MIMSdkOption prepareMIMSdkOption(final String username, final String password, boolean isRestart, int passwordType) {
        // Shared by every IM login path: isRestart is true only when doRestart calls it, and
        // passwordType is 2 only when faceLogin calls it, 0 otherwise.
        MIMSdkOption option = new MIMSdkOption();
        //特定包名的用户名需加前缀
        String pageName = CommonApplication.getApp().getPackageName();
        // Two specific application package names get a "w" prefix on the username, so user 123 is
        // sent as w123; any other package sends the username unchanged.
        if (TextUtils.equals("com.positecgroup.worxpartnerfortest", pageName) || TextUtils.equals("com.positec.worxpartner", pageName)) {
            option.username = "w" + username;
        } else {
            option.username = username;
        }
        option.password = password;
        String accessToken = ConfigBean.getInstance().get("user_accesstoken");
        // A stored access token is attached only when non-empty; otherwise the option keeps its
        // default accessToken.
        if (!TextUtils.isEmpty(accessToken)) {
            option.accessToken = accessToken;
        }
        option.passwordType = passwordType;
        option.isRestart = isRestart;
        return option;
    }

    /**
     * 立即退出登陆
     * @param listener
     */
    public void doLogoutImmediately(final LogoutListener listener) {
        doLogout(listener, true);
    }

    /**
     * 退出登陆
     * @param listener
     */
    public void doLogout(final LogoutListener listener) {
        doLogout(listener, false);
    }

    /**
     * clearAppData is true only when called from doLogoutImmediately.
     */
    private void doLogout(final LogoutListener listener, final boolean clearAppData) {
        // The application is notified before any clearing starts, on the caller's thread.
        CommonApplication.getApp().onLogout();
        switch (loginType) {
            case IM:
                // In IM mode the app data, service, module and sync-account logout all depend on
                // clearAppData, so plain doLogout clears only the database here.
                Observable.empty().subscribeOn(AppUtil.appPool()).doOnTerminate(new Action() {
                    @Override
                    public void run() throws Exception {
                        try {
                            McDatabaseHelper.clear();
                            if (clearAppData) {
                                CommonApplication.getAppContext().clearData();
                                ServiceBean.doLogout();
                                ModuleBean.getInstance(CommonApplication.getAppContext()).logout(null);
                                SyncUtil.removeSyncAccount(CommonApplication.getAppContext());
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        } finally {
                            // Runs even if clearing throws, so MIMClient still logs out and the
                            // listener is still called; uid stays null when MapSDK has no last
                            // user.
                            MapUserInfo mapUserInfo = MapSDK.getLastUser();
                            String uid = null;
							if (mapUserInfo != null) {
								uid = mapUserInfo.getUid();
							}
							MIMClient.logout(uid);
                            doLogoutCallback(listener);
                        }
                    }
                }).subscribe();
                break;
            case MAM:
                // In MAM mode only clearData depends on clearAppData; service, module and
                // sync-account logout run on every logout, on a named thread rather than the app
                // pool.
                Thread logoutThread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            McDatabaseHelper.clear();
                            if (clearAppData) {
                                CommonApplication.getAppContext().clearData();
                            }
                            ServiceBean.doLogout();
                            ModuleBean.getInstance(CommonApplication.getAppContext()).logout(null);
                            SyncUtil.removeSyncAccount(CommonApplication.getAppContext());
                        } catch (Exception e) {
                            e.printStackTrace();
                        } finally {
                            MapUserInfo mapUserInfo = MapSDK.getLastUser();
                            String uid = null;
							if (mapUserInfo != null) {
								uid = mapUserInfo.getUid();
							}
							MIMClient.logout(uid);
                            doLogoutCallback(listener);
                        }
                    }
                });
                logoutThread.setName("LogoutThread");
                logoutThread.start();
                break;
        }
    }

    /**
     * 退出登陆后的回调
     * @param listener
     */
    private void doLogoutCallback(final LogoutListener listener) {
        // Moves the listener call onto the main thread through an empty Observable subscribed
        // there; a null listener is skipped.
        Observable.empty().subscribeOn(AndroidSchedulers.mainThread()).doOnTerminate(new Action() {
            @Override
            public void run() throws Exception {
                if (listener != null) {
                    listener.onSuccess();
                }
            }
        }).subscribe();
    }

    public interface LogoutListener {
        void onSuccess();
    }

    /**
     * 重新开始
     * @param username
     */
    public void doRestart(final String username) {
        // The password is read from config and decrypted with AlgorithmUtil.MdCipher, so restart
        // needs no password from the caller.
        String password = AlgorithmUtil.MdCipher.decryptString(ConfigBean.getInstance().get("user_password"));
        if (loginType == LoginType.IM) {
            // In IM mode an empty username or decrypted password skips the reconnect with no
            // callback or log; otherwise it connects with isRestart set to true.
            if (!TextUtils.isEmpty(username) && !TextUtils.isEmpty(password)) {
                Observable.empty().subscribeOn(AppUtil.appPool()).doOnTerminate(new Action() {
                    @Override
                    public void run() throws Exception {
                        SessionBean.getInstance().migrateSessionDataToIM();
                        MapSDK.setUid(username);
                        MIMClient.connect(prepareMIMSdkOption(username, password, true, 0));
                    }
                }).subscribe();
            }
        } else {
            // Non-IM types fall back to a full doLogin, which also writes false to the H5 flag.
            doLogin(username, password);
        }
    }

    /**
     * 面部登陆
     * @param username
     * @param password
     */
    public void faceLogin(final String username, final String password) {
        ConfigBean.getInstance().config("sys_login_from_h5", false);
        MapSDK.setUid(username);
        // Always takes the IM path whatever loginType holds, and sends passwordType 2 instead of
        // the 0 used by other logins.
        Observable.empty().subscribeOn(AppUtil.appPool()).doOnTerminate(new Action() {
            @Override
            public void run() throws Exception {
                SessionBean.getInstance().migrateSessionDataToIM();
                MapSDK.setUid(username);
                MIMClient.connect(prepareMIMSdkOption(username, password, false, 2));
            }
        }).subscribe();
    }

    /**
     * 是否登陆了
     * @return
     */
    public boolean isLogin() {
        // Only MAM mode asks MapSDK; in IM mode this returns false whatever the MIMClient state.
        if (loginType == LoginType.MAM) {
            return MapSDK.isLogin();
        }
        return false;
    }

    public static String getLastUid() {
        // The uid comes from the SDK matching loginType: MapSDK for MAM, the MIMClient username
        // for any other type.
        if (loginType == LoginType.MAM) {
            return MapSDK.getUid();
        }
        return MIMClient.getUsername();
    }

    public static String getDefaultAutoPw() {
        return "YOUR_DEFAULT_AUTO_PASSWORD";
    }


    /**
     * 判断是否是使用验证码登录
     */
    public boolean isLoginByVerifyCode() {
        String password = MIMClient.getPassword();
        // A password counts as a verification code when it equals the last stored code or starts
        // with the #VALID_CODE# marker; TextUtils.equals also returns true when both values are
        // null.
        return TextUtils.equals(password, ConfigBean.getInstance().get("sys_last_login_verify_code")) || (password != null && password.startsWith("#VALID_CODE#"));
    }
}
