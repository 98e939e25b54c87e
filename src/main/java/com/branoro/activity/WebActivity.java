/*
 * Shows a web page whose title, URL and privacy flag come from Intent extras, with an
 * agree/disagree button bar shown to users holding either privacy role. onCreate binds views,
 * reads extras, creates the main-thread Handler, shows the loading dialog, then afterView
 * configures the WebView and starts loading. The loading dialog closes when progress reaches 100
 * or when the activity pauses. Confirming "disagree" sends an agreement request on an IO thread,
 * and success sets result code 2 and finishes. Page scripts can close the activity through the
 * injected jsInterface object.
 */
package com.branoro.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.drarezo.http.result.Result;
import com.branoro.bean.MamServerListBean;
import com.branoro.commonui.util.DialogUtil;
import com.branoro.fragment.McDialogFragment;
import com.branoro.im.sdk.MIMClient;
import com.branoro.map.sdk.rest.result.MapObserver;
import com.branoro.rest.result.AgreeResult;
import com.branoro.widget.SimpleConfirmDialog;
import com.yonghui.zsyh.R;

import io.reactivex.schedulers.Schedulers;

import java.util.List;

public class WebActivity extends McBaseActivity implements View.OnClickListener {

    @BindView(R.id.web_view)
    WebView web_view;
    @BindView(R.id.ll_btn)
    LinearLayout ll_btn;
    @BindView(R.id.tvDisagree)
    TextView tvDisagree;
    @BindView(R.id.tvAgree)
    TextView tvAgree;
    public static final String TITLE_EXTRA = "title";
    public static final String URL_EXTRA = "url";
    public static final String PRIVACY = "privacy";
    /**
     * Result code handed back to the caller after the disagree request succeeds.
     */
    private static final  int BIND_PRIVACY = 2;
    private String title ;
    private String url;
    private Dialog mDialog;
    /**
     * Every show or dismiss of mDialog is posted through this handler, so dialog changes run on
     * the main thread whichever thread asks for them.
     */
    protected Handler mainHandler;
    private boolean isPrivacy = false;

    /**
     * The IM user holding either of these role names gets the button bar.
     */
    public static final String MEIXIN_ROLE_USER_INFO_PRIVACY = "ROLE_USER_INFO_PRIVACY";
    public static final String MIDEALINK_ROLE_USER_INFO_PRIVACY = "ROLE_USER_INFO_PRIVACY_MIDEALINK";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);
        ButterKnife.bind(this);
        // Extras must be read before afterView uses title and url, and mainHandler must exist
        // before showLoading posts through it, or that call throws NullPointerException.
        injectExtras();
        mainHandler = new Handler(Looper.getMainLooper());
        showLoading(true);
        afterView();
    }


    /**
     * Each extra is read only when its key is present, so missing keys or a missing bundle leave
     * title and url null and isPrivacy false.
     */
    private void injectExtras() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            if (bundle.containsKey(TITLE_EXTRA)) {
                title = bundle.getString(TITLE_EXTRA);
            }
            if (bundle.containsKey(URL_EXTRA)) {
                url = bundle.getString(URL_EXTRA);
            }
            if (bundle.containsKey(PRIVACY)) {
                isPrivacy = bundle.getBoolean(PRIVACY);
            }
        }
    }

    private void afterView() {
        getCustomActionBar().setTitle(title);
        // The role check below sets the visibility again in every branch, so the final state
        // follows the roles: for example, isPrivacy true with no privacy role ends with the bar
        // GONE.
        if (isPrivacy){
            ll_btn.setVisibility(View.VISIBLE);
        }else {
            ll_btn.setVisibility(View.GONE);
        }
        if (MIMClient.getIMUserInfo() != null) {
            //用户隐私协议同意提示按钮显示处理
            List<String> roles = MIMClient.getIMUserInfo().getPrivileges().getRoles();
            if (roles.contains(MEIXIN_ROLE_USER_INFO_PRIVACY) || roles.contains(MIDEALINK_ROLE_USER_INFO_PRIVACY)) {
                ll_btn.setVisibility(View.VISIBLE);
            } else {
                ll_btn.setVisibility(View.GONE);
            }
        }else {
            // Without IM user info there are no roles to check, so the bar stays hidden.
            ll_btn.setVisibility(View.GONE);
        }

        tvDisagree.setOnClickListener(this);
        tvAgree.setOnClickListener(this);

        //设置WebView属性，能够执行Javascript脚本
        WebSettings webSettings = web_view.getSettings();
        // The JavaScript object is registered before loadUrl so scripts on the first page can
        // already reach jsInterface.
        setAndroidWithJS();
        webSettings.setJavaScriptEnabled(true);
        web_view.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true keeps the WebView from handling the navigation itself. URLs
                // starting with "http" are reloaded in this same view, and any other scheme or an
                // empty URL is dropped.
                if (!TextUtils.isEmpty(url) && url.startsWith("http")) {
                    view.loadUrl(url);
                }
                return true;
            }
        });
        web_view.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int progress) {
                // The dialog stays up through partial progress and is dismissed only at 100, or
                // earlier by onPause.
                if (progress == 100) {
                    hideLoading();
                }
            }
        });
        web_view.loadUrl(url);

    }
    private void setAndroidWithJS(){
        //js和android原生app交互通道
        // 注入一个Android对象到js context中
        web_view.addJavascriptInterface(new JSApi(this), "jsInterface");
    }
    /**
     * Holds the activity passed in; closeWebview ignores its argument and finishes that activity.
     */
    public static class JSApi {
        private Activity activity;
        public JSApi(Activity activity) {
            this.activity=activity;
        }


        /**
         * Only methods with this annotation are callable from page JavaScript on current Android
         * versions.
         */
        @JavascriptInterface
        public void closeWebview(String params) {
            activity.finish();
        }
    }
    @Override
    public  void showLoading() {
        // Without an argument the dialog can be cancelled.
        showLoading(true);
    }
    @Override
    public  void showLoading(final boolean cancelable) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // A finishing activity gets no new dialog, because its window is going away.
                if (!WebActivity.this.isFinishing()) {
                    // A dialog already showing is dismissed and replaced, so at most one loading
                    // dialog is tracked. One that exists but is hidden is reused as is.
                    if (mDialog != null && mDialog.isShowing()) {
                        mDialog.dismiss();
                        mDialog = null;
                    }
                    if (mDialog == null) {
                        mDialog = DialogUtil.showDialog(WebActivity.this);
                    }
                    if (mDialog != null && !mDialog.isShowing()) {
                        if (mDialog instanceof SimpleConfirmDialog) {
                            SimpleConfirmDialog dialog = (SimpleConfirmDialog) mDialog;
                            // A reused SimpleConfirmDialog may have been left on another child of
                            // its view switcher, so it is reset to child 0 before showing.
                            if (dialog.getmViewSwitcher().getDisplayedChild() != 0) {
                                dialog.getmViewSwitcher().setDisplayedChild(0);
                            }
                        }
                        // The same flag controls both cancelling by the back key and by touching
                        // outside the dialog.
                        mDialog.setCancelable(cancelable);
                        mDialog.setCanceledOnTouchOutside(cancelable);
                        mDialog.show();
                    }
                }
            }
        });
    }

    @Override
    public void hideLoading() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mDialog != null && mDialog.isShowing()) {
                    mDialog.dismiss();
                    // Nulled so the next showLoading builds a fresh dialog instead of reusing this
                    // one.
                    mDialog = null;
                }
            }
        });
    }
    @Override
    protected void onPause() {
        super.onPause();
        // The dialog is not kept up while the activity is out of front, and nothing reshows it on
        // resume.
        hideLoading();
    }

    @Override
    public void onClick(View v) {
        // Only the disagree button has a case here.
        switch (v.getId()) {
            case R.id.tvDisagree:
                // The negative button only closes the confirmation, and the positive button sends
                // the disagree request.
                AlertDialog dialog = new AlertDialog.Builder(this)
                        .setMessage(R.string.setting_about_disagree_message)
                        .setNegativeButton(com.branoro.im.sdk.R.string.cancel, null)
                        .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                // setAgree with false is subscribed on the IO scheduler with no
                                // observeOn, so both callbacks run off the main thread, which is
                                // why onFailed posts its toast through mainHandler.
                                MamServerListBean.provideMamServerClient(activity).setAgree("1.0", false)
                                        .subscribeOn(Schedulers.io())
                                        .subscribe(new MapObserver<Result<AgreeResult>>() {
                                            @Override
                                            public void onSuccess(Result<AgreeResult> ret) throws Exception {
                                                // A null result and an unsuccessful result both end
                                                // here with no message and the page left open.
                                                if(ret==null)
                                                    return;
                                                if (ret.isSuccess()) {
                                                    // Result code 2 tells the calling activity that the
                                                    // user disagreed and the server accepted it.
                                                    setResult(BIND_PRIVACY);
                                                    finish();
                                                }
                                            }

                                            @Override
                                            public void onFailed(Throwable throwable) {
                                                final String msg = throwable.getMessage();
                                                mainHandler.post(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        // No toast once finishing. A null or empty error
                                                        // message falls back to the generic request-failed
                                                        // string.
                                                        if (!WebActivity.this.isFinishing()) {
                                                            Toast.makeText(WebActivity.this,
                                                                    TextUtils.isEmpty(msg) ? getString(R.string.scan_login_request_failed) : msg,
                                                                    Toast.LENGTH_SHORT).show();
                                                        }
                                                    }
                                                });
                                            }
                                        });

                            }
                        }).create();

                McDialogFragment.newInstance(dialog)
                        .show(getSupportFragmentManager());
                break;
        }
    }

}
