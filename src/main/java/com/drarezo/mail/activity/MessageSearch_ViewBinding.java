/*
 * Binds MessageSearch's four view fields from a view tree and clears them again. The one-argument
 * constructor searches the activity's decor view, the two-argument one any given root. The binding
 * keeps its target only until unbind, which then nulls it.
 */
package com.drarezo.mail.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.yonghui.zsyh.R;

/**
 * Connects MessageSearch's fields to the views of its layout (activity_message_search). unbind
 * undoes every assignment.
 */
public class MessageSearch_ViewBinding implements Unbinder {
    private MessageSearch target;

    @UiThread
    public MessageSearch_ViewBinding(MessageSearch target) {
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public MessageSearch_ViewBinding(MessageSearch target, View source) {
        this.target = target;

        // findRequiredViewAsType throws when the id is missing or the view is of another class,
        // naming the field in the message, so a layout change fails at bind time.
        target.appbar = Utils.findRequiredViewAsType(source, R.id.appbar, "field 'appbar'", AppBarLayout.class);
        target.tabs = Utils.findRequiredViewAsType(source, R.id.tabs, "field 'tabs'", TabLayout.class);
        target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
        target.viewpager = Utils.findRequiredViewAsType(source, R.id.viewpager, "field 'viewpager'", ViewPager.class);
    }

    @CallSuper
    @Override
    public void unbind() {
        MessageSearch target = this.target;
        // A second unbind call throws.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Cleared before the fields so that the check above rejects any later call.
        this.target = null;

        target.appbar = null;
        target.tabs = null;
        target.toolbar = null;
        target.viewpager = null;
    }
}
