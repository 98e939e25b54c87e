/*
 * Hosts the home page fragment and drives what happens after login. onCreate installs the HomePage
 * fragment, registers a connectivity receiver, parses the launch source and reports the install
 * event once; onResume checks the session on every return to the foreground. A sticky McLoginEvent
 * starts the post-login work: organization sync through ConnectService, the update check, a cache
 * reload, a notification-settings tip and a remote-erase check. Logout, kick, failed-login and
 * erase paths all lead to onEvent(LogoutEvent), which opens a login screen and finishes.
 * isUpdateDialogShow and mProgressDialog are shared by checkForUpgrade, showDownloadDialog and the
 * download progress handler.
 */
package com.branoro.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.RectF;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;

import butterknife.ButterKnife;

import com.liulishuo.filedownloader.BaseDownloadTask;
import com.drarezo.aop.AOPPoint;
import com.drarezo.aop.IShowTipsAop;
import com.drarezo.api.HomePage;
import com.drarezo.http.result.Result;
import com.drarezo.http.rx.McObserver;
import com.drarezo.utils.AppUtils;
import com.branoro.ConnectApplication;
import com.branoro.archive.activity.FileActivity;
import com.branoro.archive.archive.ArchiveManager;
import com.branoro.archive.archive.IArchiveListener;
import com.branoro.archive.bean.FileInfo;
import com.branoro.archive.util.FileUtils;
import com.branoro.bean.CallBean;
import com.branoro.bean.ConfigBean;
import com.branoro.bean.ErrorTipBean;
import com.branoro.bean.LoginBean;
import com.branoro.bean.NotificationBean;
import com.branoro.bean.OrganizationBean;
import com.branoro.bean.SettingBean;
import com.branoro.bean.SplashAdBean;
import com.branoro.bean.ToastBean;
import com.branoro.common.sdk.log.MLog;
import com.branoro.common.sdk.util.DeviceInfoUtil;
import com.branoro.common.sdk.util.URL;
import com.branoro.commonui.AppManager;
import com.branoro.commonui.CommonApplication;
import com.branoro.commonui.event.ArchiveEvent;
import com.branoro.commonui.util.DialogUtil;
import com.branoro.commonui.widget.RadialProgressWidget;
import com.branoro.core.impl.Organization;
import com.branoro.database.dao.OrganizationUserDao;
import com.branoro.event.CheckUpgradeEvent;
import com.branoro.events.HideSyncLoadingEvent;
import com.branoro.events.LoginEventMc;
import com.branoro.events.McLoginEvent;
import com.branoro.events.RefreshLanguageEventMc;
import com.branoro.events.RefreshThemeEventMc;
import com.branoro.fragment.AppFragment;
import com.branoro.fragment.ContactGroupFragment;
import com.branoro.fragment.FoundFragment;
import com.branoro.fragment.HomeFragment;
import com.branoro.fragment.McDialogFragment;
import com.branoro.fragment.MeFragment;
import com.branoro.fragment.MessageFragment;
import com.branoro.im.sdk.MIMClient;
import com.branoro.im.sdk.events.AuthEvent;
import com.branoro.im.sdk.exception.IMNotLoginException;
import com.branoro.map.sdk.MapSDK;
import com.branoro.map.sdk.bean.PluginBean;
import com.branoro.map.sdk.event.DownloadInterruption;
import com.branoro.map.sdk.event.LoginEvent;
import com.branoro.map.sdk.event.LogoutEvent;
import com.branoro.map.sdk.event.MdEvent;
import com.branoro.map.sdk.event.UpdateAppEvent;
import com.branoro.map.sdk.model.VersionInfo;
import com.branoro.map.sdk.rest.result.CheckUpdate;
import com.branoro.map.sdk.rest.result.DataEraseInfo;
import com.branoro.map.sdk.rest.result.MapObserver;
import com.branoro.mideacountlysdk.Countly;
import com.branoro.push.bean.HuaweiBean;
import com.branoro.push.bean.PushBean;
import com.branoro.push.events.HuaweiConnectionFailedEvent;
import com.branoro.receiver.ConnectionChangeReceiver;
import com.branoro.service.ConnectService;
import com.branoro.type.LoginType;
import com.branoro.type.MainFromType;
import com.branoro.utils.AppUtil;
import com.branoro.utils.ConferenceUtil;
import com.branoro.utils.FragmentUtil;
import com.trello.rxlifecycle2.android.ActivityEvent;
import com.yonghui.zsyh.R;

import io.reactivex.Flowable;
import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.sql.SQLException;
import java.util.List;
import java.util.concurrent.Callable;

import org.aspectj.lang.annotation.Pointcut;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import zhy.com.highlight.HighLight;
import zhy.com.highlight.position.OnBaseCallback;
import zhy.com.highlight.shape.OvalLightShape;

public class MainActivity extends McBaseActivity {

    boolean checkAppUpdate = false;
    /**
     * Set true when an update dialog is built and reset only by that dialog's cancel listener.
     * While it is true, the filter in checkForUpgrade drops results, so repeated triggers (login,
     * UpdateAppEvent, HideSyncLoadingEvent) do not stack update dialogs.
     */
    boolean isUpdateDialogShow = false;
    public static boolean isTouchable = true;
    /**
     * Created once in onCreate by getHomePage. Back handling, the update check and showHighLight
     * all ask it for the current tab.
     */
    private HomePage homeFragment;
    /**
     * Replaced by each prepareHighLight call and kept afterwards, so clickKnown can step through
     * or remove whichever guide was built last.
     */
    private HighLight mHighLight;

    // 第一次 用户提示标识
    private boolean[] showTips = new boolean[5];

    /**
     * Registered in onCreate and unregistered in onDestroy. The null check there covers the case
     * where registration never happened.
     */
    private ConnectionChangeReceiver mConnectionChangeReceiver;
    /**
     * Stays null until the user accepts an update, so each progress and interruption handler
     * checks for null before touching it.
     */
    private Dialog mProgressDialog;

    /**
     * Holds the launch source from the last intent that carried a "from" extra, whether it came
     * through onCreate or onNewIntent.
     */
    private MainFromType from;

    @Override
    public boolean hasActionbar() {
        return false;
    }

    @Override
    protected boolean isOverlay() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setMainTheme();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        ButterKnife.bind(this);
        // Parsing happens before the home fragment is installed, so the unlock page is requested
        // first when a lock pattern is set.
        parseFrom(getIntent());
        registerReceiver();
        homeFragment = getHomePage();
        // The fragment goes into the R.id.main container. The reference is kept in homeFragment
        // rather than looked up again later.
        FragmentUtil.replaceFragment(getSupportFragmentManager(), (Fragment) homeFragment, R.id.main);
        // 安装后首次启动时在新线程中上报安装事件
        Observable.empty()
                  .subscribeOn(Schedulers.newThread())
                  .doOnTerminate(new Action() {
                      // Observable.empty completes at once, so this action runs exactly once per
                      // onCreate, on a new thread off the main thread.
                      @Override
                      public void run() throws Exception {
                          // The flag is cleared before the install is reported. Only the first
                          // launch after install reaches Countly, even if this activity is created
                          // again.
                          if (ConfigBean.getInstance().getBoolean("sys_after_install")) {
                              ConfigBean.getInstance().config("sys_after_install", false);
                              Countly.sharedInstance().install();
                          }
                      }
                  }).subscribe();
        AOPPoint.showInMain(this);
        initShowTips();
        initPrivacy();
    }

    @Pointcut
    protected void initPrivacy() {
    }

    private void setMainTheme() {
    }

    // 遮罩
    private void initShowTips() {
        // An entry is true while its stored "seen" flag is still false. The indices are 0 message,
        // 1 contact, 2 login, 3 found and 4 me. showHighLight clears an entry in memory and stores
        // the flag, so each guide appears once per install.
        showTips[0] = !ConfigBean.getInstance().getBoolean("user_first_message");
        showTips[1] = !ConfigBean.getInstance().getBoolean("user_first_contact");
        showTips[2] = !ConfigBean.getInstance().getBoolean("user_first_login");
        showTips[3] = !ConfigBean.getInstance().getBoolean("user_first_found");
        showTips[4] = !ConfigBean.getInstance().getBoolean("user_first_me");
    }

    /**
     * Public factory for the home page, called once in onCreate. A subclass can return a different
     * HomePage implementation.
     */
    public HomePage getHomePage() {
        return new HomeFragment();
    }

    /**
     * A missing extras bundle, a missing "from" key or a null value leaves `from` unchanged.
     * Example: a launch from SPLASH or GUIDE with a gesture pattern set opens the unlock page. A
     * restart tagged MAIN by goToMainActivity skips it, so theme or language changes do not ask
     * for the pattern again.
     */
    private void parseFrom(Intent intent) {
        Bundle bundle = intent.getExtras();
        if (bundle != null) {
            if (bundle.containsKey("from")) {
                from = (MainFromType) bundle.getSerializable("from");
                if (from != null) { // from == null 不处理
                    MLog.i("MainActivity from: %s", from.name());
                    if ((from == MainFromType.SPLASH || from == MainFromType.GUIDE)//开屏或引导页
                            && SettingBean.getInstance().isLockPatternSet()) {    //已设置手势密码
                        patternBean.gotoUnlockPage();
                    }
                }
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // This runs on every return to the foreground, not only the first, so a session lost while
        // in the background is restored here.
        doStartLogin();
    }

    /**
     * The method first cancels pending notifications and attaches this activity to the
     * connectivity observer. It then branches on the login type. For IM, MIMClient.onResume
     * throwing IMNotLoginException triggers a restart with the last user id. For MAM, a restart
     * happens when the application reports no login. Any other login type only gets the first two
     * steps.
     */
    private void doStartLogin() {
        NotificationBean.getInstance().cancel();
        ConnectionChangeReceiver.Observer.getInstance().attach(this);
        if (LoginBean.loginType == LoginType.IM) {
            try {
                MIMClient.onResume();
            } catch (IMNotLoginException e) {
                MLog.e(e);
                LoginBean.getInstance().doRestart(getLastUserId());
            }
        } else if (LoginBean.loginType == LoginType.MAM) {
            if (!ConnectApplication.getInstance().isLogin()) {
                LoginBean.getInstance().doRestart(getLastUserId());
            }
        }
    }

    /**
     * Reads the uid stored under "sys_last_login_uid". This is the value doRestart receives on
     * both restart paths.
     */
    private String getLastUserId() {
        return ConfigBean.getInstance().get("sys_last_login_uid");
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The receiver is unregistered after super.onDestroy. HuaweiBean.activity is then cleared,
        // because the LoginEvent handler stores this activity in that static field.
        unregisterReceiver();
        Organization.getInstance(getApplicationContext()).redirect();
        HuaweiBean.activity = null;
    }

    /**
     * Starts a fresh MainActivity tagged MAIN and finishes this one, so the new instance loads
     * theme and language resources again. The MAIN tag keeps parseFrom from opening the unlock
     * page.
     */
    private void goToMainActivity() {
        Intent intent = new Intent(MainActivity.this, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.putExtra("from", MainFromType.MAIN);
        startActivity(intent);
        finish();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(RefreshThemeEventMc e) {
        goToMainActivity();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(RefreshLanguageEventMc e) {
        goToMainActivity();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(LoginEventMc e) {
    }

    /**
     * If the home fragment does not consume back, the task moves to the background instead of
     * finishing, and the application is marked locked. Returning true without calling super keeps
     * the framework's own back-key handling from running for this key.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (homeFragment == null || !homeFragment.onBackPressed()) {
                moveTaskToBack(true);
                application.setLock(true);
            }
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public void onBackPressed() {
        // The fragment gets the first chance. After that, a non-empty back stack is popped, and
        // only an empty stack lets the activity handle back normally.
        if (homeFragment == null || !homeFragment.onBackPressed()) {
            FragmentManager fm = getSupportFragmentManager();
            if (fm.getBackStackEntryCount() == 0) {
                super.onBackPressed();
            } else {
                fm.popBackStack();
            }
        }
    }

    /**
     * Shows a loading state and logs out. Only after logout succeeds does it show a non-cancelable
     * dialog with the auth error text. Its relogin button clears local data and then goes through
     * the LogoutEvent path to the login screen.
     */
    public void showLoginFailedDialog(AuthEvent authEvent) {
        showLoading(false);
        LoginBean.getInstance().doLogout(new LoginBean.LogoutListener() {
            @Override
            public void onSuccess() {
                AOPPoint.loginOut();
                MainActivity.this.hideLoading();
                String msg = ErrorTipBean.getAuthErrMsg(authEvent);
                AlertDialog fDialog = new AlertDialog.Builder(MainActivity.this)
                        .setMessage(msg)
                        .setNegativeButton(R.string.relogin, new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                //清除本地数据
                                ConnectApplication.getInstance().clearData();
                                // Passing null works because the LogoutEvent handler never reads
                                // its argument.
                                onEvent((LogoutEvent) null);
                            }
                        })
                        .setCancelable(false)
                        .create();
                if (fDialog == null) {
                    return;
                }
                McDialogFragment failDialogFragment = McDialogFragment.newInstance(fDialog);
                failDialogFragment.setCancelable(false);
                failDialogFragment.show(getSupportFragmentManager());
            }
        });
    }

    /**
     * Only error code 27016 is handled: the user is logged out, the event message is shown as a
     * toast, and the login screen opens. Any other code returns without action.
     */
    public void showLoginFailedDialog(final LoginEvent loginEvent) {
        if (loginEvent.getErrorCode() == 27016) {
            showLoading(false);
            LoginBean.getInstance().doLogout(new LoginBean.LogoutListener() {
                @Override
                public void onSuccess() {
                    AOPPoint.loginOut();
                    MainActivity.this.hideLoading();
                    String msg = loginEvent.getMsg();
                    ToastBean.getInstance().showToast(msg);
                    onEvent((LogoutEvent) null);
                }
            });
        }
    }

    /**
     * The subscription is sticky, so a login event posted before this activity registered is still
     * delivered. When version() is 1, the organization check decides whether to start
     * ConnectService and check for updates. Otherwise the service starts with flag 1 and the
     * update check runs at once.
     */
    @Subscribe(priority = 6, sticky = true, threadMode = ThreadMode.MAIN)
    @SuppressLint("WrongConstant")
    public void onEvent(McLoginEvent event) {
        if (Organization.getInstance(this).version() == 1) {
            initOrganizationIsInit();
        } else {
            Intent intent = new Intent(this, ConnectService.class);
            // The raw int flags are read by ConnectService. The WrongConstant lint check is
            // suppressed because they are not Intent flag constants.
            intent.setFlags(1);
            startService(intent);
            checkForUpgrade();
        }

        // When the package name contains this substring, the organization check also runs on the
        // non-1 path. Example: with version 2, the service starts with flag 1, checkForUpgrade
        // runs, and initOrganizationIsInit runs as well. The `!= 1` test stops version 1 from
        // running the check twice.
        if (getPackageName().contains("yonghui")) {
            if (Organization.getInstance(this).version() != 1) {
                initOrganizationIsInit();
            }
        }

        CallBean.getInstance();
        //刷新移动办公客户端接口缓存,特权,公司信息，权限，底座密钥信息等
        SettingBean.getInstance().reloadClientCache();
        SplashAdBean splashAdBean = new SplashAdBean(this);//广告图
        splashAdBean.updateHomeInfo();
        //首次登陆显示提示消息
        checkSettingFirstTime();

        //检测云擦除
        checkForDataErase();
    }

    /**
     * Asks the server for erase records for this device id and base app key. The request runs on
     * the io scheduler, results come back on the main thread, and the call is bound to the
     * lifecycle. A non-empty list stores the first record's id under "DataErase" and logs out
     * immediately. Logout then posts LogoutEvent, logs out of Countly, clears the mail config,
     * leaves any video conference and finishes. A null or empty list does nothing.
     */
    private void checkForDataErase() {
        MapSDK.provideMapRestClient(this).waitingExecute(DeviceInfoUtil.getDeviceId(this), MapSDK.getBaseAppKey())
                .subscribeOn(Schedulers.io()).compose(this.bindToLifecycle()).observeOn(AndroidSchedulers.mainThread()).subscribe(new McObserver<Result<List<DataEraseInfo>>>(this) {
            @Override
            public void onSuccess(Result<List<DataEraseInfo>> listResult) throws Exception {
                if (listResult.getData() != null && listResult.getData().size() > 0) {
                    PreferenceManager.getDefaultSharedPreferences(MainActivity.this).edit().putInt("DataErase", listResult.getData().get(0).getId()).apply();
                    MainActivity.this.showLoading();
                    LoginBean.getInstance().doLogoutImmediately(new LoginBean.LogoutListener() {
                        @Override
                        public void onSuccess() {
                            // This activity also subscribes to LogoutEvent on the main thread, so
                            // this post also opens the login screen.
                            EventBus.getDefault().post(new LogoutEvent());
                            Countly.sharedInstance().logout();

                            ConnectApplication.getInstance().setMailConfig(null);

                            ConferenceUtil.exitVideoConference();//退出视频
                            MainActivity.this.hideLoading();
                            MainActivity.this.finish();
                        }
                    });
                }
            }

            @Override
            public void onFailed(Throwable e) {
                MLog.e(e);
            }

            @Override
            public void report(Context context, Throwable throwable) {

            }
        });
    }

    /**
     * Runs only when notifications are disabled and the tip has not been shown. The flag is saved
     * before the dialog appears, so the tip shows once even if the user cancels. The positive
     * button opens this app's system details screen.
     */
    private void checkSettingFirstTime() {
        if (!NotificationBean.isNotificationEnabled(this)) {
            boolean mc_show_notification_disable_tips = ConfigBean.getInstance().getBoolean("user_show_notification_disable_tips");
            if (!mc_show_notification_disable_tips) {
                ConfigBean.getInstance().config("user_show_notification_disable_tips", true);
                new AlertDialog.Builder(this)
                        .setCancelable(false)
                        .setTitle(android.R.string.dialog_alert_title)
                        .setMessage(R.string.mc_show_notification_disable_tips)
                        .setPositiveButton(R.string.go_setting, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                AppUtil.startInstalledAppDetailsActivity(MainActivity.this);
                                dialog.dismiss();
                            }
                        })
                        .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }).show();
            }
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A new launch source reaching an existing instance goes through the same unlock check as
        // onCreate.
        parseFrom(intent);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(LogoutEvent e) {
        // The event argument is ignored, which is why the dialog callbacks call this with null.
        hideLoading();
        gotoLogin();
        finish();
    }

    private void gotoLogin() {
        // With face lock enabled, the login selection screen opens. Otherwise the standard login
        // screen opens.
        if (SettingBean.getInstance().isLockFaceEnable()) {
            Intent intent = new Intent(context, LoginSelectActivity.class);
            startActivity(intent);
        } else {
            LoginActivity.intent(this).start();
        }

    }

    /**
     * Logs out immediately and then reads the auth error text. If the app is marked locked, the
     * text is also posted as a system notification. The app returns to MainActivity before a
     * non-cancelable relogin dialog is shown.
     */
    public void showKickedDialog(AuthEvent authEvent) {

        showLoading(false);
        LoginBean.getInstance().doLogoutImmediately(new LoginBean.LogoutListener() {
            @Override
            public void onSuccess() {
                MainActivity.this.hideLoading();

                final String tips = ErrorTipBean.getAuthErrMsg(authEvent);
                if (CommonApplication.getAppContext().isLock()) {
                    NotificationBean.getInstance().showKickedNotify(tips);
                }
                ConnectApplication.getInstance().goBackToActivity(MainActivity.class);

                AlertDialog kDialog = new AlertDialog.Builder(MainActivity.this)
                        .setMessage(tips)
                        .setPositiveButton(R.string.relogin, new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                onEvent((LogoutEvent) null);
                            }
                        })
                        .setCancelable(false)
                        .create();
                if (kDialog == null) {
                    return;
                }
                McDialogFragment dialogFragment = McDialogFragment.newInstance(kDialog);
                dialogFragment.setCancelable(false);
                dialogFragment.show(getSupportFragmentManager());
            }
        });
    }

    private void postCheckUpgradeEvent() {
        // Posted sticky so a subscriber that registers later still receives it. It is posted when
        // the update request fails, when there is no new version, and when the update dialog is
        // cancelled.
        EventBus.getDefault().postSticky(new CheckUpgradeEvent());
    }

    /**
     * Before the request, the current tab is told to show its tips when it implements
     * IShowTipsAop. The request runs on io and is disposed when the activity is destroyed. A null,
     * failed or empty result, or any result that arrives while a dialog is showing, is dropped by
     * the filter. Such a result reaches neither callback, so no CheckUpgradeEvent is posted for
     * it.
     */
    public void checkForUpgrade() {
        if (homeFragment.getCurFragment() instanceof IShowTipsAop) {
            ((IShowTipsAop) homeFragment.getCurFragment()).showTips(true);
        }
        MapSDK.provideMapRestClient(this).checkUpdate()
                .subscribeOn(Schedulers.io())
                .filter(result -> result != null && result.isSuccess() && result.getData() != null && !isUpdateDialogShow)
                .observeOn(AndroidSchedulers.mainThread())
                .compose(MainActivity.this.bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(new MapObserver<Result<CheckUpdate>>() {
                    @Override
                    public void onSuccess(Result<CheckUpdate> result) {
                        showDownloadDialog(result.getData().getLatestVersion());
                    }

                    @Override
                    public void onFailed(Throwable e) {
                        MLog.e(e);
                        postCheckUpgradeEvent();
                    }
                });
    }

    /**
     * The version info goes to PluginBean even when there is no new version. A forced update gets
     * no negative button, and its progress dialog cannot be cancelled.
     */
    private void showDownloadDialog(final VersionInfo newVersionInfo) {
        PluginBean.getInstance(this).setNewVersionInfo(newVersionInfo);
        if (newVersionInfo != null && newVersionInfo.hasNewVersion()) {
            checkAppUpdate = false;
            isUpdateDialogShow = true;
            String versionTips = String.format(getString(R.string.tips_version_update), newVersionInfo.getVersion());
            String releaseNote = newVersionInfo.getReleaseNote();
            AlertDialog.Builder builder = new AlertDialog.Builder(this)
                    .setTitle(R.string.dialog_tips)
                    .setMessage(versionTips + "\n" + releaseNote)
                    .setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            isUpdateDialogShow = false;
                            postCheckUpgradeEvent();
                        }
                    }).setPositiveButton(com.branoro.im.sdk.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Example: for version 3.2 the file name is the fixed prefix followed
                            // by 3.2.apk, and the file is saved under URL.CACHE_PATH.
                            String fileName = "MideaConnect" + newVersionInfo.getVersion() + ".apk";
                            final BaseDownloadTask task = MapSDK.getUpdateAppTask(newVersionInfo.getBundle(), URL.CACHE_PATH, fileName);
                            mProgressDialog = DialogUtil.showRadialProgressDialog(activity, newVersionInfo.getVersion());
                            mProgressDialog.setCanceledOnTouchOutside(false);
                            mProgressDialog.setCancelable(!newVersionInfo.isForceUpdate());
                            mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                                @Override
                                public void onCancel(DialogInterface dialog) {
                                    // Cancelling the progress dialog pauses the download rather
                                    // than discarding the task.
                                    task.pause();
                                }
                            });
                            mProgressDialog.show();
                            // The dialog is shown before the task starts, so the first progress
                            // event finds mProgressDialog already set.
                            task.start();
                        }
                    }).setCancelable(false);
            if (!newVersionInfo.isForceUpdate()) {
                builder.setNegativeButton(com.branoro.im.sdk.R.string.cancel, null);
            }
            Dialog dialog = builder.create();
            McDialogFragment updateDialogFragment = McDialogFragment.newInstance(dialog);
            updateDialogFragment.setCancelable(false);
            updateDialogFragment.show(getSupportFragmentManager());
        } else {
            postCheckUpgradeEvent();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(MdEvent.RefreshAppUpdateProgressEvent e) {
        // 仅在当前activity时显示下载界面
        if (AppManager.getCurrentActivity() == null || AppManager.getCurrentActivity() != this) {
            return;
        }
        // Integer.MIN_VALUE marks a failed download. Values up to 100 are progress, and anything
        // above 100 means the file is complete. Example: 42 sets the radial view to 42, and 101
        // dismisses the dialog and starts installing e.getPath().
        if (e.getProgress() == Integer.MIN_VALUE) {
            if (mProgressDialog != null) {
                mProgressDialog.dismiss();
            }
            MLog.d("download fail");
        } else if (e.getProgress() <= 100) {
            if (mProgressDialog != null) {
                if (!mProgressDialog.isShowing()) {
                    // A dialog that was dismissed, or cancelled while the download continues, is
                    // shown again on the next progress value.
                    mProgressDialog.show();
                }
                RadialProgressWidget pw = (RadialProgressWidget) mProgressDialog.findViewById(com.branoro.R.id.radial_view);
                pw.setCurrentValue(e.getProgress());
                pw.invalidate();
            }
        } else {
            if (mProgressDialog != null) {
                mProgressDialog.dismiss();
            }
            MLog.d("download complete");
            MLog.d(e.getPath());
            // The three strings are passed to AppUtils.installApk for its install-permission
            // prompt.
            AppUtils.installApk((FragmentActivity) activity, e.getPath(),
                    getString(com.branoro.wrap.R.string.need_install_permission),
                    getString(com.branoro.wrap.R.string.install_setting),
                    getString(android.R.string.cancel));
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(DownloadInterruption e) {
        // An interruption only dismisses the dialog. No error is shown and no CheckUpgradeEvent is
        // posted.
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(MdEvent.RefreshLanguageEvent e) {
        goToMainActivity();
    }


    /**
     * Returns true only when both counts are above zero. An SQLException is printed and treated as
     * false. This runs on the io thread from initOrganizationIsInit.
     */
    private boolean checkOrganizationIsInit() {
        long sumUser;
        long sumDept;
        try {
            sumUser = OrganizationUserDao.getInstance().getDao().countOf();
            sumDept = OrganizationUserDao.getInstance().getDao().countOf();
            return !(sumUser <= 0 || sumDept <= 0);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return false;

    }

    /**
     * The local-data check runs on io. The map step then yields true only if data exists, the
     * current user is stored locally, notAutoUpdateOrg is true, and the contact-access privilege
     * equals the configured value. If true, ConnectService starts with flag 1 and the update check
     * runs. If false, a sync progress dialog appears and the service starts with flag 4 when the
     * current user is stored locally, otherwise flag 8.
     */
    private void initOrganizationIsInit() {
        Flowable.fromCallable(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return checkOrganizationIsInit();
            }
        })
                .subscribeOn(Schedulers.io())
                .map(new Function<Boolean, Boolean>() {
                    @Override
                    public Boolean apply(Boolean aBoolean) throws Exception {
                        // Any exception thrown in the map step goes to the error consumer, which
                        // only logs it. In that case no service starts.
                        String oldContact_Access = ConnectApplication.getInstance().getPrivilegesInfo().getContact_access().toString();
                        boolean hasCurrentUser = false;
                        if (aBoolean) {
                            hasCurrentUser = OrganizationUserDao.getInstance().queryForId(MapSDK.getUid(), MIMClient.getAppKey()) != null;
                        }
                        return aBoolean && hasCurrentUser && notAutoUpdateOrg() && TextUtils.equals(oldContact_Access, OrganizationBean.getInstance().getConfigContactAccess());
                    }
                })
                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    @SuppressLint("WrongConstant")
                    public void accept(Boolean aBoolean) throws Exception {
                        //更新联系人模块数据
                        Intent intent = new Intent(MainActivity.this, ConnectService.class);
                        if (aBoolean) {
                            intent.setFlags(1);
                            checkForUpgrade();
                        } else {
                            //同步组织架构数据
                            OrganizationBean.getInstance().showProgressDialog(MainActivity.this, false);
                            //联系人有本地公司数据时，不强制重新获取
                            boolean hasCurrentUser = OrganizationUserDao.getInstance().queryForId(MapSDK.getUid(), MIMClient.getAppKey()) != null;
                            // Example: local data exists but the contact-access value has changed.
                            // The map step returns false, the current user is found, and flag 4 is
                            // used. In this branch the update check is left to the
                            // HideSyncLoadingEvent handler.
                            intent.setFlags(hasCurrentUser ? 4 : 8);//同步联系人
                        }
                        startService(intent);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        MLog.e(throwable);
                    }
                });
    }

    @Pointcut
    private boolean notAutoUpdateOrg() {
        return true;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(UpdateAppEvent e) {
        // Both this handler and the next call checkForUpgrade again. The isUpdateDialogShow filter
        // prevents a second dialog while one is open.
        checkForUpgrade();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(HideSyncLoadingEvent e) {
        checkForUpgrade();
    }

    /**
     * 注册网络状态监听
     */
    private void registerReceiver() {
        mConnectionChangeReceiver = new ConnectionChangeReceiver();
        IntentFilter mFilter = new IntentFilter(); // 声明广播
        mFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        // Dynamically registers for connectivity-change broadcasts, for as long as this activity
        // is alive.
        registerReceiver(mConnectionChangeReceiver, mFilter);
    }

    /**
     * 注销网络状态监听
     */
    private void unregisterReceiver() {
        if (mConnectionChangeReceiver != null) {
            // The shared observer is told to shut down before the receiver is unregistered.
            ConnectionChangeReceiver.Observer.getInstance().onDestroy();
            unregisterReceiver(mConnectionChangeReceiver);
        }
    }

    /**
     * Picks a guide for the current tab and shows each guide only once. The seen flag is cleared
     * in memory and stored before the guide is built. The message tab queues two highlights, the
     * add button and then the tab button, which clickKnown steps through. The AppFragment tab
     * builds no guide.
     */
    public void showHighLight() {
        if (homeFragment.getCurFragment() instanceof MessageFragment) {
            if (!showTips[0]) {
                return;
            }
            showTips[0] = false;
            ConfigBean.getInstance().config("user_first_message", true, true);
            // 消息页
            prepareHighLight()
                    .addHighLight(R.id.btn_add, R.layout.layout_show_function_tips, new OnBaseCallback() {
                        @Override
                        public void getPosition(float rightMargin, float bottomMargin, RectF rectF, HighLight.MarginInfo marginInfo) {
                            // Example: an anchor rect with bottom 200 and width 40 gives topMargin
                            // 220, so the tip starts below the add button with a gap of half its
                            // width.
                            marginInfo.topMargin = rectF.bottom + rectF.width() / 2;
                        }
                    }, new OvalLightShape(0, 0, 15));

            mHighLight.addHighLight(R.id.message_rbtn, R.layout.layout_message_guid_tips, new OnBaseCallback() {
                        @Override
                        public void getPosition(float rightMargin, float bottomMargin, RectF rectF, HighLight.MarginInfo marginInfo) {
                            // Height plus the anchor's distance to the parent bottom puts the
                            // tip's bottom edge at the top of the tab button. Example: height 56
                            // with bottomMargin 0 gives 56.
                            marginInfo.bottomMargin = rectF.height() + bottomMargin;
                        }
                    }, new OvalLightShape(0, 0, 15));
        } else if (homeFragment.getCurFragment() instanceof ContactGroupFragment) {
            if (!showTips[1]) {
                return;
            }
            showTips[1] = false;
            ConfigBean.getInstance().config("user_first_contact", true, true);

            // 通讯录
            prepareHighLight()
                    .addHighLight(R.id.contact_rbtn, R.layout.layout_contact_guide_tips, new OnBaseCallback() {
                        @Override
                        public void getPosition(float rightMargin, float bottomMargin, RectF rectF, HighLight.MarginInfo marginInfo) {
                            marginInfo.bottomMargin = rectF.height() + bottomMargin;
                        }
                    }, new OvalLightShape(0, 0, 15));

        } else if (homeFragment.getCurFragment() instanceof AppFragment) {

        } else if (homeFragment.getCurFragment() instanceof FoundFragment) {
            if (!showTips[3]) {
                return;
            }
            showTips[3] = false;
            ConfigBean.getInstance().config("user_first_found", true, true);

            // 发现
            prepareHighLight()
                    .addHighLight(R.id.found_rbtn, R.layout.layout_found_guide_tips, new OnBaseCallback() {
                        @Override
                        public void getPosition(float rightMargin, float bottomMargin, RectF rectF, HighLight.MarginInfo marginInfo) {
                            marginInfo.bottomMargin = rectF.height() + bottomMargin;

                        }
                    }, new OvalLightShape(0, 0, 15));
        } else if (homeFragment.getCurFragment() instanceof MeFragment) {
            if (!showTips[4]) {
                return;
            }
            showTips[4] = false;
            ConfigBean.getInstance().config("user_first_me", true, true);

            // 我
            prepareHighLight()
                    .addHighLight(R.id.me_rbtn, R.layout.layout_me_guide_tips, new OnBaseCallback() {
                        @Override
                        public void getPosition(float rightMargin, float bottomMargin, RectF rectF, HighLight.MarginInfo marginInfo) {
                            marginInfo.bottomMargin = rectF.height() + bottomMargin;
                        }
                    }, new OvalLightShape(0, 0, 15));
        }
        if (mHighLight != null) {
            mHighLight.show();
        }
    }

    /**
     * A new HighLight is built on every call. With autoRemove off, the overlay stays until
     * clickKnown removes it. intercept makes it consume touches, and enableNext allows stepping
     * between queued highlights.
     */
    private HighLight prepareHighLight() {
        mHighLight = new HighLight(this)
                .autoRemove(false)
                .intercept(true)
                .enableNext();
        return mHighLight;
    }

    /**
     * Takes a View, the form used by android:onClick handlers. It advances to the next highlight
     * while one is showing and another is queued. Otherwise it removes the overlay. A null
     * mHighLight means no guide has been built yet.
     */
    public void clickKnown(View view) {
        if (mHighLight == null) return;
        if (mHighLight.isShowing() && mHighLight.isNext()) {
            mHighLight.next();
        } else {
            mHighLight.remove();
        }
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEvent(HuaweiConnectionFailedEvent event) {
        // Sticky, so a connection failure posted before this activity registered is still
        // resolved. onActivityResult forwards results to HuaweiBean for the same flow.
        HuaweiBean.getInstance().resolveError(this, event);
    }

    /**
     * Runs on a background thread. Only a successful MAM login stores this activity in
     * HuaweiBean.activity and binds the push account to the current uid.
     */
    @Subscribe(priority = 5, sticky = true, threadMode = ThreadMode.BACKGROUND)
    public void onEvent(LoginEvent event) {
        if (LoginBean.loginType == LoginType.MAM) {
            if (event != null && event.getState() == MdEvent.Status.Success) {
                HuaweiBean.activity = this;
                PushBean.bindAccount(MapSDK.getUid());
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        HuaweiBean.getInstance().onActivityResult(this, requestCode, resultCode, data);
    }

    @Override
    public boolean isSupportSwipeBack() {
        return false;
    }

    @Pointcut
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ArchiveEvent event) {
        String display = event.getDisplayName();
        FileInfo fileInfo = FileUtils.getFileInfoFromPath(event.getFilePath());
        ArchiveManager.getInstance().setActivity(AppManager.getCurrentActivity());
        ArchiveManager.getInstance().doUnArchive(fileInfo, "",
                new IArchiveListener() {
                    @Override
                    public void onStartArchive() {

                    }

                    @Override
                    public void onProgressArchive(int current, int total) {
                    }

                    @Override
                    public void onEndArchive() {
                        AppManager.getCurrentActivity().startActivity(
                                new Intent(
                                        AppManager.getCurrentActivity(),
                                        FileActivity.class)
                                        .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                                        .putExtra("FILE_PATH",
                                                fileInfo.getArchivePath())
                                        .putExtra("DISPLAY_NAME",display));
                    }
                });
    }
}
