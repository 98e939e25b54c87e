/*
 * Gives mail screens one toolbar setup path: initActionbar installs the given Toolbar as the
 * support action bar, then asks overridable hooks whether to show a back arrow, which title string
 * to use and which custom layout to inflate into the toolbar. Subclasses change the toolbar only
 * by overriding those hooks, and a zero resource id from the title or layout hook means none.
 */
package com.drarezo.mail.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.DrawableRes;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import com.drarezo.mail.R;
import com.branoro.commonui.activity.BaseActivity;

public abstract class MailBaseActivity extends BaseActivity {

    @Override
    public final boolean hasActionbar() {
        return false;
    }

    /**
     * Off by default; when a subclass returns true, initActionbar shows getNavigationIcon and
     * routes its click to onBackPressed.
     */
    public boolean hasBackButton() {
        return false;
    }

    @Override
    protected boolean isOverlay() {
        return true;
    }

    @DrawableRes
    public int getNavigationIcon() {
        return R.drawable.mc_mail_ic_arrow_left;
    }

    @Override
    public int getCustomActionBarLayout() {
        return 0;
    }

    /**
     * Default sizing for the custom toolbar view: as wide as its content, full toolbar height,
     * centered.
     */
    public Toolbar.LayoutParams getCustomActionBarLayoutParams() {
        Toolbar.LayoutParams params = new Toolbar.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.MATCH_PARENT);
        params.gravity = Gravity.CENTER;
        return params;
    }

    @StringRes
    public int getActionBarTitle() {
        return 0;
    }

    @CallSuper
    protected void initActionbar(@NonNull Toolbar actionBar) {
        // Must come first, because getSupportActionBar below returns the bar set here.
        setSupportActionBar(actionBar);
        if (hasBackButton()) {
            actionBar.setNavigationIcon(getNavigationIcon());
            actionBar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });
        }

        int titleRes = getActionBarTitle();
        if (titleRes != 0) {
            getSupportActionBar().setTitle(titleRes);
        }else{
            // A zero title id sets a null title rather than leaving the toolbar's current text.
            getSupportActionBar().setTitle(null);
        }
        int layoutRes = getCustomActionBarLayout();
        if (layoutRes != 0) {
            View view = inflateView(layoutRes);
            Toolbar.LayoutParams params = getCustomActionBarLayoutParams();
            actionBar.addView(view, params);
            // Removes the toolbar padding so the custom view can reach its edges.
            actionBar.setPadding(0, 0, 0, 0);
        }
    }


    protected final View inflateView(@LayoutRes int resId) {
        // Inflated with no parent, so the view gets its layout params only when initActionbar adds
        // it.
        return getLayoutInflater().inflate(resId, null);
    }
}
