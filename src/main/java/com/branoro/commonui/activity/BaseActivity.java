package com.branoro.commonui.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.branoro.commonui.CommonApplication;
import com.branoro.commonui.actionbar.CustomActionBar;
import com.branoro.commonui.util.DialogUtil;
import com.branoro.commonui.util.LocaleHelper;
import com.trello.rxlifecycle2.components.support.RxAppCompatActivity;

/**
 * Base of the app's screens: applies the picked language, puts a CustomActionBar above the
 * content set with setContentView (unless hasActionbar() says no), and shows a loading dialog.
 * The window's own action bar is switched off.
 */
public class BaseActivity extends RxAppCompatActivity {
    protected Activity activity;
    protected Context context;
    protected CommonApplication application;
    /** Set before super.onCreate to show the screen without the action bar. */
    protected boolean noActionBar;
    private CustomActionBar customActionBar;
    private Dialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        activity = this;
        context = this;
        application = CommonApplication.getApp();
        LocaleHelper.setLocale(this, LocaleHelper.getLanguage(this));
        super.onCreate(savedInstanceState);
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        customActionBar = new CustomActionBar(this);
    }

    /** Whether the screen shows the CustomActionBar above its content. */
    public boolean hasActionbar() {
        return !noActionBar;
    }

    /** The layout a screen puts in its own toolbar (0: none). */
    public int getCustomActionBarLayout() {
        return 0;
    }

    /** Whether the action bar lies over the top of the content instead of above it. */
    protected boolean isOverlay() {
        return false;
    }

    /**
     * The screen's action bar. When hasActionbar() is false it exists but is not shown.
     */
    public CustomActionBar getCustomActionBar() {
        if (customActionBar == null) {
            customActionBar = new CustomActionBar(this);
        }
        return customActionBar;
    }

    @Override
    public void setContentView(int layoutResID) {
        if (!hasActionbar()) {
            super.setContentView(layoutResID);
            return;
        }
        FrameLayout content = new FrameLayout(this);
        getLayoutInflater().inflate(layoutResID, content, true);
        super.setContentView(withActionBar(content));
    }

    @Override
    public void setContentView(View view) {
        if (!hasActionbar()) {
            super.setContentView(view);
            return;
        }
        FrameLayout content = new FrameLayout(this);
        content.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        super.setContentView(withActionBar(content));
    }

    private View withActionBar(FrameLayout content) {
        CustomActionBar bar = getCustomActionBar();
        if (bar.getParent() != null) {
            ((ViewGroup) bar.getParent()).removeView(bar);
        }
        int match = ViewGroup.LayoutParams.MATCH_PARENT;
        int wrap = ViewGroup.LayoutParams.WRAP_CONTENT;
        if (isOverlay()) {
            FrameLayout root = new FrameLayout(this);
            root.addView(content, new FrameLayout.LayoutParams(match, match));
            root.addView(bar, new FrameLayout.LayoutParams(match, wrap));
            return root;
        }
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.addView(bar, new LinearLayout.LayoutParams(match, wrap));
        root.addView(content, new LinearLayout.LayoutParams(match, 0, 1));
        return root;
    }

    public void showLoading() {
        showLoading(true);
    }

    public void showLoading(boolean cancelable) {
        showLoading(null, cancelable);
    }

    /**
     * Shows the loading dialog with an optional message. Safe to call from any thread.
     */
    public void showLoading(final String message, final boolean cancelable) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isFinishing()) {
                    return;
                }
                if (loadingDialog == null) {
                    loadingDialog = DialogUtil.showDialog(BaseActivity.this);
                }
                TextView messageView = (TextView) loadingDialog.findViewById(android.R.id.message);
                if (messageView != null) {
                    messageView.setText(message);
                    messageView.setVisibility(TextUtils.isEmpty(message) ? View.GONE : View.VISIBLE);
                }
                loadingDialog.setCancelable(cancelable);
                loadingDialog.setCanceledOnTouchOutside(cancelable);
                if (!loadingDialog.isShowing()) {
                    loadingDialog.show();
                }
            }
        });
    }

    /** Hides the loading dialog. Safe to call from any thread. */
    public void hideLoading() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        loadingDialog = null;
        super.onDestroy();
    }
}
