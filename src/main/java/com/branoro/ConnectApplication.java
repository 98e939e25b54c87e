package com.branoro;

import com.branoro.bean.SessionSubtextBean;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;

import com.drarezo.web.plugin.MCCommonPlugin;
import com.branoro.bean.ConfigBean;
import com.branoro.bean.LoginBean;
import com.branoro.bean.ModuleUIHelper;
import com.branoro.common.sdk.IReport;
import com.branoro.common.sdk.log.MLog;
import com.branoro.common.sdk.util.AlgorithmUtil;
import com.branoro.commonui.CommonApplication;
import com.branoro.web.WebServiceConnectEvent;
import com.branoro.web.finace.WTokenProvider;
import com.branoro.commonui.event.MeetingAddEvent;
import com.branoro.connect.BuildConfig;
import com.branoro.event.MucServerListOkEvent;
import com.branoro.events.VideoConferenceReceiveEvent;
import com.branoro.filepicker.model.FileEvent;
import com.branoro.events.AidlKickedEvent;
import com.branoro.events.AidlLoginFailedEvent;
import com.branoro.events.McLoginEvent;
import com.branoro.im.sdk.MIMClient;
import com.branoro.im.sdk.events.AuthEvent;
import com.branoro.im.sdk.events.MessageReceivedEvent;
import com.branoro.events.SessionChangeEvent;
import com.branoro.im.sdk.model.IMUserInfo;
import com.branoro.im.sdk.model.PrivilegesInfo;
import com.branoro.im.sdk.type.AuthType;
import com.branoro.map.sdk.MapSDK;
import com.branoro.map.sdk.bean.ModuleBean;
import com.branoro.map.sdk.event.LoginEvent;
import com.branoro.serviceno.event.ServiceOpenContentDcEvent;
import com.branoro.type.LoginType;
import com.drarezo.lifecycle.McAppCallbacks;
import com.drarezo.lifecycle.McLifecycleCallbacks;
import com.drarezo.weex.module.CommonModule;
import com.drarezo.weex.module.CommondModule;
import com.drarezo.weex.module.LogModule;
import com.drarezo.weex.module.MailModule;
import com.drarezo.weex.module.RouterModule;
import com.drarezo.weex.module.WXCommonModule;
import com.branoro.map.sdk.event.MdEvent;
import com.branoro.map.sdk.model.MapUserInfo;
import com.branoro.map.sdk.model.ModuleInfo;
import com.branoro.mideacountlysdk.Countly;
import com.branoro.push.bean.PushBean;
import com.taobao.weex.WXSDKEngine;

import org.apache.cordova.CallbackContext;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * The app's Application. It follows the logins on EventBus to know the current user and to store
 * the login for the next start (forgotten again on logout), and holds that user's in-memory data
 * (starred contacts, mail configuration) until clearData.
 */
public class ConnectApplication extends CommonApplication implements IReport, McAppCallbacks {
    /** The group's base app key, as the first commit names it (MeFragment). */
    private static final String BASE_APP_KEY = "YOUR_BASE_APP_KEY";
    /** The group's push secret, beside its app key (a placeholder like it). */
    private static final String BASE_SECRET = "YOUR_BASE_SECRET";
    /** The analytics collector (Countly); URL.resolve sends it to the server setting. */
    private static final String ANALYTICS_URL = "https://analytics.example/collect";

    private final Set<String> starContacts = Collections.synchronizedSet(new HashSet<String>());
    private volatile String mailConfig;

    public static ConnectApplication getInstance() {
        return (ConnectApplication) getApp();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        EventBus.getDefault().register(this);
        // the web modules' services (WebAidlManger's) run in this process: they are there from the start
        EventBus.getDefault().postSticky(new WebServiceConnectEvent());
        registerActivityLifecycleCallbacks(new McLifecycleCallbacks());
        Countly.sharedInstance().init(this, ANALYTICS_URL, getBaseAppKey());
        // the push binding that MainActivity makes after a MAM login
        PushBean.builder(this, getBaseAppKey(), BASE_SECRET);
        // the finance sign-in service, which answers the finance plugin's userLogin with the user's token
        EventBus.getDefault().register(new WTokenProvider());
        // MainActivity reports the install on the first start after it
        if (ConfigBean.getInstance().get("sys_after_install") == null) {
            ConfigBean.getInstance().config("sys_after_install", true);
        }
        initMail(this);
        SessionSubtextBean.init(this);
        // the Weex modules, under their class names (as the web host's plugins)
        WXSDKEngine.registerModule("RouterModule", RouterModule.class);
        WXSDKEngine.registerModule("WXCommonModule", WXCommonModule.class);
        WXSDKEngine.registerModule("CommonModule", CommonModule.class);
        WXSDKEngine.registerModule("CommondModule", CommondModule.class);
        WXSDKEngine.registerModule("LogModule", LogModule.class);
        WXSDKEngine.registerModule("MailModule", MailModule.class);
    }

    /**
     * Sets up the mail module. The body comes from MailAspect, which advises this method.
     */
    public void initMail(ConnectApplication application) {
    }

    /** The first activity of the process: analytics' start-up event. */
    @Override
    public void onAppStartup() {
        Countly.sharedInstance().startUp();
    }

    @Override
    public void onAppForeground(long msInBackground) {
        MLog.d("app in the foreground after " + msInBackground + " ms");
    }

    /** No activity of the app is started any more: analytics' background event. */
    @Override
    public void onAppBackground(long msInForeground) {
        Countly.sharedInstance().background();
    }

    @Override
    public String getBaseAppKey() {
        return BASE_APP_KEY;
    }

    /** Shows the person's name (organisation table, else the uid) in the view, through the format (one %s). */
    public void loadProfile(android.widget.TextView view, String format, String uid, String appkey) {
        view.setText(String.format(format, getNickName(uid)));
    }

    /** Whether the MAM login is in place. */
    public boolean isLogin() {
        return MapSDK.isLogin();
    }

    public boolean isDebug() {
        return BuildConfig.DEBUG;
    }

    /** The IM user's privileges; empty ones before an IM login. */
    public PrivilegesInfo getPrivilegesInfo() {
        IMUserInfo info = MIMClient.getIMUserInfo();
        if (info != null && info.getPrivileges() != null) {
            return info.getPrivileges();
        }
        return new PrivilegesInfo();
    }

    /** Starred contacts as app key + uid. */
    public Set<String> getStarContacts() {
        return starContacts;
    }

    public String getMailConfig() {
        return mailConfig;
    }

    public void setMailConfig(String mailConfig) {
        this.mailConfig = mailConfig;
    }

    /**
     * Brings the given screen of the task back to the front, closing the screens above it.
     */
    public void goBackToActivity(Class<?> activityClass) {
        Intent intent = new Intent(this, activityClass);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
    }

    @Override
    public void clearData() {
        lastUid = null;
        lastName = null;
        starContacts.clear();
        mailConfig = null;
        setLock(false);
    }

    /**
     * Forgets the stored login (uid and password), so the next start opens the login screen and
     * MainActivity no longer logs in again on resume; screens started later no longer run the
     * after-login setup.
     */
    @Override
    public void onLogout() {
        mailConfig = null;
        ConfigBean.getInstance().clear("user_password", "user_accesstoken", "sys_last_login_uid");
        EventBus.getDefault().removeStickyEvent(McLoginEvent.class);
        EventBus.getDefault().removeStickyEvent(LoginEvent.class);
        if (LoginBean.loginType == LoginType.IM) {
            MapSDK.clearAuth(); // the MAM login that the IM login gave
        }
    }

    @Override
    public void startUpForeignApp(FragmentActivity activity, ModuleInfo moduleInfo) {
        ModuleUIHelper.startUpForeignApp(activity, moduleInfo);
    }

    @Override
    public boolean isWhiteList(String packageName) {
        return ModuleUIHelper.isWhiteList(packageName);
    }

    /** MideaCommonPlugin's picture compression: MCCommonPlugin's (its Luban fork). */
    @Override
    public void compressPlugin(JSONArray args, CallbackContext callbackContext) {
        try {
            new MCCommonPlugin().execute("compress", args, callbackContext);
        } catch (JSONException e) {
            callbackContext.error(e.getMessage());
        }
    }

    @Override
    public void reportException(Throwable throwable) {
        MLog.e(throwable);
    }

    /**
     * A MAM login makes its uid the current user and is stored (MapSDK keeps the password encrypted);
     * then the app's screens run their after-login setup (McLoginEvent, sticky so the home screen
     * started after it still gets it).
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onEvent(LoginEvent event) {
        // After an IM login the MAM user is taken from it (LoginEvent too); that login is stored by onEvent(AuthEvent).
        if (event != null && event.getState() == MdEvent.Status.Success && LoginBean.loginType == LoginType.MAM) {
            lastUid = MapSDK.getUid();
            MapUserInfo user = MapSDK.getCurrentUser();
            // the watermarks show the user's name
            lastName = user != null ? user.getName() : null;
            storeLogin(lastUid, MapSDK.getPassword());
            EventBus.getDefault().postSticky(new McLoginEvent(true));
        }
    }

    /** Received messages changed the sessions (stored by the IM SDK): the chat list reloads. */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onEvent(MessageReceivedEvent event) {
        EventBus.getDefault().post(new SessionChangeEvent());
    }

    /**
     * An IM login's MAM user and access token become the MAM login (what web modules read); then its user name is
     * the current user and is stored, and McLoginEvent follows as for MAM. A failed login that a web module started
     * (LoginBean.doLoginFromH5) is told to the module's plugins; a kick closes the open web modules.
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND, priority = 3, sticky = true)
    public void onEvent(AuthEvent event) {
        if (event != null && event.getAuthType() == AuthType.LOGIN_SUCCESS) {
            // the current user first: the token is stored as that user's setting
            lastUid = MIMClient.getUsername();
            IMUserInfo info = MIMClient.getIMUserInfo();
            if (info != null && info.getUserInfo() != null) {
                if (!TextUtils.isEmpty(info.getAccessToken())) {
                    MapSDK.setAccessToken(info.getAccessToken());
                    ConfigBean.getInstance().config("user_accesstoken", info.getAccessToken());
                }
                ModuleBean.getInstance(this).getUserInfo(info.getUserInfo().toString(),
                        info.getPrivileges() == null ? null : info.getPrivileges().getRoles());
            }
            String password = MIMClient.getPassword();
            storeLogin(lastUid, TextUtils.isEmpty(password) ? null : AlgorithmUtil.MdCipher.encryptString(password));
            EventBus.getDefault().postSticky(new McLoginEvent(true));
        } else if (event != null && event.getAuthType() == AuthType.LOGIN_FAILED
                && ConfigBean.getInstance().getBoolean("sys_login_from_h5")) {
            EventBus.getDefault().post(new AidlLoginFailedEvent());
        } else if (event != null && event.getAuthType() == AuthType.KICKED) {
            EventBus.getDefault().post(new AidlKickedEvent());
        }
    }

    /**
     * What SplashActivity and LoginBean.doRestart read: the uid (sys_last_login_uid) and the
     * password encrypted with AlgorithmUtil.MdCipher (user_password, kept for that uid).
     */
    private void storeLogin(String uid, String encryptedPassword) {
        if (TextUtils.isEmpty(uid) || TextUtils.isEmpty(encryptedPassword)) {
            return;
        }
        ConfigBean.getInstance().config("sys_last_login_uid", uid);
        ConfigBean.getInstance().config("user_password", encryptedPassword);
    }

    /** A video-conference invitation: the conference screen is not part of this build. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(VideoConferenceReceiveEvent event) {
        MLog.d("video conference invitation: no conference screen");
    }

    /** A meeting was added: the schedule is not part of this build. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(MeetingAddEvent event) {
        MLog.d("meeting added");
    }

    /** The organisation servers are known: nothing waits on them here. */
    @Subscribe(threadMode = ThreadMode.BACKGROUND, priority = 0, sticky = true)
    public void onEvent(MucServerListOkEvent event) {
        MLog.d("organisation server list loaded");
    }

    /** A service account's content was opened. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ServiceOpenContentDcEvent event) {
        MLog.d("service account content opened");
    }

    /** Files picked in the file picker: no picker screen in this build. */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onEvent(FileEvent event) {
        MLog.d("files picked");
    }
}
