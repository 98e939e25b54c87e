/*
 * Shows the about screen: the current version text, a logo, an update check, and links to service
 * and privacy policy pages. onCreate binds the views, then afterViews fills them and starts
 * checkForUpgrade, whose result is kept in mNewVersionInfo. clickVersionUpdate reads that field
 * twice: automatically after the check succeeds (no toasts), and when the version row is tapped
 * (with toasts). Accepting an update starts a download task and a progress dialog held in
 * mProgressDialog; the @Subscribe handler onEvent advances or dismisses that dialog and, once
 * progress passes 100, starts the install. onResume and onPause swap status bar colours, and
 * results from the bundled privacy page are passed back to this screen's caller.
 */
package com.branoro.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.liulishuo.filedownloader.BaseDownloadTask;
import com.drarezo.http.result.Result;
import com.drarezo.utils.AppUtils;
import com.branoro.bean.ConfigBean;
import com.branoro.bean.DiffBean;
import com.branoro.bean.ToastBean;
import com.branoro.bean.UserAppAccessBean;
import com.branoro.common.sdk.log.MLog;
import com.branoro.common.sdk.util.URL;
import com.branoro.commonui.type.From;
import com.branoro.commonui.util.DialogUtil;
import com.branoro.commonui.util.LocaleHelper;
import com.branoro.commonui.util.WebHelper;
import com.branoro.commonui.widget.RadialProgressWidget;
import com.branoro.glide.GlideApp;
import com.branoro.map.sdk.MapSDK;
import com.branoro.map.sdk.event.MdEvent;
import com.branoro.map.sdk.model.VersionInfo;
import com.branoro.map.sdk.rest.error.MapRestErrorHandler;
import com.branoro.map.sdk.rest.result.CheckUpdate;
import com.branoro.map.sdk.rest.result.MapObserver;
import com.branoro.utils.BuildConfigHelper;
import com.trello.rxlifecycle2.android.ActivityEvent;
import com.yonghui.zsyh.R;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.Locale;

import jp.wasabeef.glide.transformations.RoundedCornersTransformation;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SettingAboutActivity extends McBaseActivity implements View.OnClickListener {

    /**
     * clickNavPoliciesTwo compares getPackageName() against these four values; on a match it shows
     * a bundled privacy page instead of the configured URL.
     */
    private static final String MEI_XIN_RELEASE_PACKAGE = "com.branoro.connect";
    private static final String MIDEA_LINK_RELEASE_PACKAGE = "com.branoro.map.en";
    private static final String MEI_XIN_PACKAGE = "com.branoro.mission.test";
    private static final String MIDEA_LINK_TEST_PACKAGE = "com.branoro.midealink.sit";
    @BindView(R.id.setting_about_current_version)
    TextView setting_about_current_version;
    @BindView(R.id.chain_qrcode_right_arrow)
    View chain_qrcode_right_arrow;
    @BindView(R.id.setting_about_qrcode_layout)
    View setting_about_qrcode_layout;
    @BindView(R.id.layout_chain_qrcode)
    View layout_chain_qrcode;
    @BindView(R.id.img_chain_qrcode)
    ImageView img_chain_qrcode;
    @BindView(R.id.setting_about_version)
    TextView setting_about_version;
    @BindView(R.id.setting_about_new_version_introduction_layout)
    LinearLayout setting_about_new_version_introduction_layout;
    @BindView(R.id.setting_about_feedback_layout)
    LinearLayout setting_about_feedback_layout;
    @BindView(R.id.about_logo)
    ImageView about_logo;
    @BindView(R.id.setting_about_version_ll)
    View setting_about_version_ll;
    @BindView(R.id.setting_about_new_version_introduction)
    View setting_about_new_version_introduction;
    @BindView(com.branoro.R.id.actionbar_back)
    View actionbar_back;
    @BindView(R.id.nav_policies)
    View nav_policies;
    MapRestErrorHandler mMapRestErrorHandler;
    /**
     * Null until the user accepts an update; onEvent then reads it to show progress, or to dismiss
     * it on failure or completion.
     */
    private Dialog mProgressDialog;
    /**
     * Null until checkForUpgrade succeeds; clickVersionUpdate uses null to mean "result not known
     * yet" rather than "up to date".
     */
    private VersionInfo mNewVersionInfo;
    String setting_about;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate so the value is already in place while the base class's
        // onCreate runs.
        noActionBar = isNoActionBar();
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
        // Must follow setContentView, because the @BindView lookups search the inflated layout;
        // afterViews relies on every bound field being filled.
        ButterKnife.bind(this);
        setting_about = getString(R.string.setting_about);
        afterViews();
    }

    public boolean isNoActionBar() {
        return true;
    }

    private int getLayoutId() {
        return R.layout.activity_setting_about;
    }

    void afterViews() {
        mMapRestErrorHandler = MapRestErrorHandler.getInstance(this);
        setting_about_version.setText(URL.APP_VERSION);
        // Clears the label set from URL.APP_VERSION just above, so it stays blank until the check
        // callback writes a version or the up-to-date text; if the check is skipped or fails, it
        // stays blank.
        setLatestVersion("");
        checkForUpgrade();
        setting_about_new_version_introduction_layout.setVisibility(View.VISIBLE);
        setting_about_qrcode_layout.setVisibility(View.GONE);
        String appName = getString(R.string.connect);
        String currentVersion = getString(R.string.mc_setting_about_current_version, appName, URL.APP_VERSION);
        setting_about_current_version.setText(currentVersion);

        // Sizing waits for a layout pass because getWidth and getHeight return 0 before the
        // container is measured.
        layout_chain_qrcode.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Removed at once so the resize and hide run only after the first layout pass, not
                // on every later one.
                layout_chain_qrcode.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                int layoutWidth = layout_chain_qrcode.getWidth();
                int layoutHeight = layout_chain_qrcode.getHeight();
                int min = layoutWidth < layoutHeight ? layoutWidth : layoutHeight;
                // 二维码占较短边的90%
                int imgSize = min * 9 / 10;
                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) img_chain_qrcode.getLayoutParams();
                params.width = imgSize;
                params.height = imgSize;
                img_chain_qrcode.setLayoutParams(params);
                // Hidden only after measuring; a GONE view has zero size, so hiding it earlier
                // would make imgSize 0.
                layout_chain_qrcode.setVisibility(View.GONE);
            }
        });
        // Corner radius 30 with margin 0.
        GlideApp.with(this).load(DiffBean.getInstance().getAboutLogo()).transform(new RoundedCornersTransformation(30, 0)).into(about_logo);

        setting_about_version_ll.setOnClickListener(this);
        setting_about_new_version_introduction.setOnClickListener(this);
        actionbar_back.setOnClickListener(this);
        // These two ids are not bound fields, so they are looked up here; both are dispatched
        // through onClick.
        findViewById(R.id.nav_policies_1).setOnClickListener(this);
        findViewById(R.id.nav_policies_2).setOnClickListener(this);

        // refreshAccess may make nav_policies visible; the URL check below still hides it when the
        // service URL is empty, so that check must run after this call.
        refreshAccess();


        // An empty service-policy URL hides the whole nav_policies group, while an empty privacy
        // URL hides only the second entry.
        if (TextUtils.isEmpty(BuildConfigHelper.string("APP_SERVICE_POLICY_URL"))) {
            findViewById(R.id.nav_policies).setVisibility(View.GONE);
        }
        if (TextUtils.isEmpty(BuildConfigHelper.string("APP_PRIVACY_POLICY_URL"))) {
            findViewById(R.id.nav_policies_2).setVisibility(View.GONE);
        }
    }

    /**
     * Visibility follows a locally stored access flag keyed by R.bool.me_policies.
     */
    private void refreshAccess() {
        boolean access = UserAppAccessBean.getInstance().getLocalAccessBool(R.bool.me_policies);
        if (access) {
            nav_policies.setVisibility(View.VISIBLE);
        } else {
            nav_policies.setVisibility(View.GONE);
        }
    }

    /**
     * showTip is true for a tap on the version row and false when called from update(). There are
     * three outcomes: a dialog if a newer version exists, otherwise a toast only when showTip is
     * set.
     */
    void clickVersionUpdate(boolean showTip) {
        // Null means the check has not returned, has failed, or was skipped because no login uid
        // is stored.
        if (mNewVersionInfo != null) {
            if (mNewVersionInfo.hasNewVersion()) {
                String releaseNote = mNewVersionInfo.getReleaseNote();
                String message = getString(R.string.tips_version_update, mNewVersionInfo.getVersion());
                // The formatted "new version" line, then the release note on the next line.
                String updateMessage = message + "\n" + releaseNote;
                new AlertDialog.Builder(this)
                        .setTitle(R.string.dialog_tips)
                        .setMessage(updateMessage)
                        .setPositiveButton(com.branoro.im.sdk.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                String fileName = "MideaConnect" + mNewVersionInfo.getVersion() + ".apk";
                                // The task downloads from the URL built from the version's bundle
                                // and saves into URL.CACHE_PATH under a file name that includes
                                // the version.
                                BaseDownloadTask task = MapSDK.getUpdateAppTask(URL.getDownloadUrl(mNewVersionInfo.getBundle()), URL.CACHE_PATH, fileName);
                                mProgressDialog = DialogUtil.showRadialProgressDialog(activity, mNewVersionInfo.getVersion());
                                mProgressDialog.setCanceledOnTouchOutside(false);
                                // Touches outside never close the dialog. Back closes it only for
                                // optional updates, and closing pauses the task; a forced update
                                // cannot be dismissed this way.
                                mProgressDialog.setCancelable(!mNewVersionInfo.isForceUpdate());
                                mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                                    @Override
                                    public void onCancel(DialogInterface dialog) {
                                        task.pause();
                                    }
                                });
                                // Shown before the task starts, because onEvent only updates the
                                // widget while the dialog isShowing.
                                mProgressDialog.show();
                                task.start();
                            }
                        })
                        .setNegativeButton(com.branoro.im.sdk.R.string.cancel, null)
                        .show();
            } else if (showTip) {// 手动检测时提示已是最新版本
                ToastBean.getInstance().showToast(R.string.setting_about_is_latest_version);
            }
        } else if (showTip) {
            // The tap came before the check returned, so the user is told the result is still
            // being fetched.
            ToastBean.getInstance().showToast(R.string.setting_about_getting_new_version_tips);
        }
    }

    void clickNewVersion() {
        GuidePageActivity.intent(this).start();
    }


    /**
     * 检测是否有新的版本
     */
    void checkForUpgrade() {
        // With no stored last-login uid, no request is made; mNewVersionInfo stays null, and taps
        // only show the still-fetching toast.
        if (TextUtils.isEmpty(ConfigBean.getInstance().get("sys_last_login_uid"))) {
            return;
        }
        MapSDK.provideMapRestClient(context)
                .checkUpdate()
                .subscribeOn(Schedulers.io())// 在IO线程发起请求
                .compose(this.<Result<CheckUpdate>>bindUntilEvent(ActivityEvent.DESTROY))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new MapObserver<Result<CheckUpdate>>() {
                    @Override
                    public void onSuccess(Result<CheckUpdate> result) throws Exception {
                        // getLatestVersion may return null; the check below then shows the
                        // up-to-date text, and clickVersionUpdate treats the result as not known
                        // yet.
                        mNewVersionInfo = result.getData().getLatestVersion();
                        if (mNewVersionInfo != null && mNewVersionInfo.hasNewVersion()) {
                            setLatestVersion(mNewVersionInfo.getVersion());
                        }else {
                            setLatestVersion(getString(R.string.mc_hit_newest_version));
                        }

                        // Offers the update dialog at once, without toasts, when a newer version
                        // was found.
                        update();
                    }

                    @Override
                    public void onFailed(Throwable throwable) {
                        // Failure is only logged; the label stays blank and mNewVersionInfo keeps
                        // its previous value.
                        MLog.e(throwable);
                    }
                });


    }


    void update() {

        clickVersionUpdate(false);
    }

    void setLatestVersion(String version) {
        setting_about_version.setText(version);
    }


    /**
     * Progress values work as follows: Integer.MIN_VALUE means failure, values up to 100 are
     * percentages, and anything above 100 means done, with the file in event.getPath(). For
     * example, 42 moves the ring to 42, and 101 dismisses the dialog and starts installation.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(MdEvent.RefreshAppUpdateProgressEvent event) {
        if (event.getProgress() == Integer.MIN_VALUE) {
            if (mProgressDialog != null) {
                mProgressDialog.dismiss();
            }
            MLog.d("download fail");
        } else if (event.getProgress() <= 100) {
            if (mProgressDialog != null && mProgressDialog.isShowing()) {
                // The progress dialog's layout is expected to contain a RadialProgressWidget with
                // id radial_view.
                RadialProgressWidget progressWidget = (RadialProgressWidget) mProgressDialog.findViewById(com.branoro.R.id.radial_view);
                progressWidget.setCurrentValue(event.getProgress());
                // Requests a redraw so the new value appears.
                progressWidget.postInvalidate();
            }
        } else {
            if (mProgressDialog != null) {
                mProgressDialog.dismiss();
            }
            MLog.d("download complete");
            MLog.d(event.getPath());
            // The three strings are the permission-needed message, the settings button label and
            // the cancel label used by the install prompt.
            AppUtils.installApk((FragmentActivity) activity,
                    event.getPath(),
                    getString(com.branoro.wrap.R.string.need_install_permission),
                    getString(com.branoro.wrap.R.string.install_setting),
                    getString(android.R.string.cancel));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The about colour applies only while this screen is in front; onPause restores the
        // session title colour for the next screen.
        updateStateBar(getResources().getColor(R.color.setting_about_status_bar));
    }

    @Override
    protected void onPause() {
        super.onPause();
        updateStateBar(getResources().getColor(com.branoro.wrap.R.color.session_title_bg));
    }

    /**
     * A white colour on API 23 and above takes its own branch and then returns. A white colour
     * below API 23 leaves the window unchanged. Any other colour on API 21 and above draws the
     * system bar backgrounds, clears translucency, sets the status bar colour and a black
     * navigation bar.
     */
    protected void updateStateBar(int color) {
        // 白色状态栏
        if (color == Color.WHITE) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
                try {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        Window window = activity.getWindow();
                        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                        if (color == Color.TRANSPARENT) {
                            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
                        } else {
                            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
                        }
                        window.setStatusBarColor(color);
                        window.setNavigationBarColor(Color.BLACK);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return;
        }
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Window window = activity.getWindow();
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                if (color == Color.TRANSPARENT) {
                    window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
                } else {
                    window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
                }
                window.setStatusBarColor(color);
                window.setNavigationBarColor(Color.BLACK);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        // Every view routed here was registered in afterViews; any other id is ignored.
        switch (v.getId()) {
            case R.id.setting_about_version_ll:
                clickVersionUpdate(true);
                break;
            case R.id.setting_about_new_version_introduction:
                clickNewVersion();
                break;
            case com.branoro.R.id.actionbar_back:
                finish();
                break;
            case R.id.nav_policies_1:
                clickNavPoliciesOne();
                break;
            case R.id.nav_policies_2:
                clickNavPoliciesTwo();
                break;
        }
    }

    /**
     * Request code for the bundled privacy page; onActivityResult also accepts it as a result code
     * and passes it on to the caller.
     */
    private static final int BIND_PRIVACY = 2;

    /**
     * Opens the configured service-policy URL through WebHelper.
     */
    private void clickNavPoliciesOne() {
        WebHelper.intent(this)
                .from(From.WEB)
                .url(BuildConfigHelper.string("APP_SERVICE_POLICY_URL"))
                .shareRange(-100)
                .start();
    }

    private void clickNavPoliciesTwo() {
        if (getPackageName().equals(MEI_XIN_PACKAGE) ||
                getPackageName().equals(MEI_XIN_RELEASE_PACKAGE) ||
                getPackageName().equals(MIDEA_LINK_TEST_PACKAGE) ||
                getPackageName().equals(MIDEA_LINK_RELEASE_PACKAGE)) {
            // Only these four package names use the bundled asset pages; every other package opens
            // the configured privacy URL.
            String language = LocaleHelper.getLanguage(activity);
            String url;
            // Locale.SIMPLIFIED_CHINESE.getLanguage() is "zh", so only an exact "zh" from
            // LocaleHelper picks the Chinese page; any other value gets the English one.
            if (TextUtils.equals(Locale.SIMPLIFIED_CHINESE.getLanguage(), language)) {
                url = "file:///android_asset/privacy-zh.html";
            } else {
                url = "file:///android_asset/privacy-en.html";
            }
            Intent intent = new Intent(this, WebActivity.class);
            intent.putExtra("url", url);
            intent.putExtra("title", getString(R.string.setting_about_privacy_policy));
            // WebActivity receives the page URL, the title and a privacy flag.
            intent.putExtra("privacy", true);
            // Started for a result so onActivityResult can pass the outcome up.
            startActivityForResult(intent, BIND_PRIVACY);
        } else {
            WebHelper.intent(this)
                    .from(From.WEB)
                    .url(BuildConfigHelper.string("APP_PRIVACY_POLICY_URL"))
                    .shareRange(-100)
                    .start();
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The request code is not checked. RESULT_OK or BIND_PRIVACY closes this screen and passes
        // the same code to its caller; any other result, such as RESULT_CANCELED, leaves it open.
        if (resultCode == Activity.RESULT_OK) {
            setResult(Activity.RESULT_OK);
            finish();
        } else if (resultCode == BIND_PRIVACY) {
            setResult(BIND_PRIVACY);
            finish();
        }
    }
}
