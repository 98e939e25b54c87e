/*
 * Binds MoreMailFoldersActivity's recycler and toolbar fields from a view tree, by default the
 * activity's decor view, and clears them in unbind.
 */
package com.drarezo.mail.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.yonghui.zsyh.R;

/**
 * Connects MoreMailFoldersActivity's fields to the views of its layout (activity_more_mail_folders).
 * unbind undoes every assignment.
 */
public class MoreMailFoldersActivity_ViewBinding implements Unbinder {
    private MoreMailFoldersActivity target;

    @UiThread
    public MoreMailFoldersActivity_ViewBinding(MoreMailFoldersActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public MoreMailFoldersActivity_ViewBinding(MoreMailFoldersActivity target, View source) {
        this.target = target;

        // Each lookup throws if its view is missing or of the wrong type, so binding fails instead
        // of leaving a null field.
        target.recycleView = Utils.findRequiredViewAsType(source, R.id.recycle_view, "field 'recycleView'", RecyclerView.class);
        target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    }

    @CallSuper
    @Override
    public void unbind() {
        MoreMailFoldersActivity target = this.target;
        // A second unbind throws, since the first one nulled target.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.recycleView = null;
        target.toolbar = null;
    }
}
