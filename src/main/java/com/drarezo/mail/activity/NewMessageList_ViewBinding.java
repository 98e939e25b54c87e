/*
 * Binds NewMessageList's view fields and click handlers. The constructor looks up each required
 * view under a root view, casts it to the field's type and assigns it to the target, and wires
 * debounced clicks for the fab, select-all and cancel views to the target's handler methods.
 * unbind reverses this once: it clears the fields and listeners, and a second call throws.
 */
package com.drarezo.mail.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.drarezo.mail.R;
import com.branoro.commonui.widget.HackyViewPager;

public class NewMessageList_ViewBinding implements Unbinder {
    private NewMessageList target;

    private View viewFab;
    private View viewActionSelectAll;
    private View viewActionCancel;

    @UiThread
    public NewMessageList_ViewBinding(NewMessageList target) {
        // Without an explicit root, views are searched under the activity window's decor view.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public NewMessageList_ViewBinding(final NewMessageList target, View source) {
        this.target = target;

        View view;
        target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
        target.appbar = Utils.findRequiredViewAsType(source, R.id.appbar, "field 'appbar'", AppBarLayout.class);
        // findRequiredView throws when the id is missing, and the description string names the
        // field and method in that error.
        view = Utils.findRequiredView(source, R.id.fab, "field 'fab' and method 'clickFab'");
        target.fab = Utils.castView(view, R.id.fab, "field 'fab'", FloatingActionButton.class);
        // The view is kept so unbind can detach its listener after the target's field is cleared.
        viewFab = view;
        // DebouncingOnClickListener drops clicks that follow one another too quickly, so clickFab
        // cannot fire twice from one double tap.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.clickFab();
            }
        });
        target.selectBar = Utils.findRequiredView(source, R.id.select_bar, "field 'selectBar'");
        view = Utils.findRequiredView(source, R.id.action_select_all, "field 'actionSelectAll' and method 'clickSelectAll'");
        target.actionSelectAll = Utils.castView(view, R.id.action_select_all, "field 'actionSelectAll'", TextView.class);
        viewActionSelectAll = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.clickSelectAll();
            }
        });
        target.selectTitle = Utils.findRequiredViewAsType(source, R.id.select_title, "field 'selectTitle'", TextView.class);
        view = Utils.findRequiredView(source, R.id.action_cancel, "field 'actionCancel' and method 'clickCancel'");
        target.actionCancel = Utils.castView(view, R.id.action_cancel, "field 'actionCancel'", TextView.class);
        viewActionCancel = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.clickCancel();
            }
        });
        target.viewpager = Utils.findRequiredViewAsType(source, R.id.viewpager, "field 'viewpager'", HackyViewPager.class);
    }

    @CallSuper
    @Override
    public void unbind() {
        NewMessageList target = this.target;
        // Clearing target first makes any later unbind fail fast instead of nulling fields again.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.toolbar = null;
        target.appbar = null;
        target.fab = null;
        target.selectBar = null;
        target.actionSelectAll = null;
        target.selectTitle = null;
        target.actionCancel = null;
        target.viewpager = null;

        // Removing the listeners stops the views from holding references to the target through the
        // click callbacks.
        viewFab.setOnClickListener(null);
        viewFab = null;
        viewActionSelectAll.setOnClickListener(null);
        viewActionSelectAll = null;
        viewActionCancel.setOnClickListener(null);
        viewActionCancel = null;
    }
}
