/*
 * Assigns NewMessageListFragment's view fields from the inflated layout when constructed. unbind
 * clears those fields and its own reference, so the fragment can drop its views while it lives on.
 */
package com.drarezo.mail.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.drarezo.mail.view.SelectBottomBar;
import com.handmark.pulltorefresh.library.PullToRefreshRecyclerView;
import com.yonghui.zsyh.R;

/**
 * Connects NewMessageListFragment's fields to the views of its layout. unbind undoes every
 * assignment.
 */
public class NewMessageListFragment_ViewBinding implements Unbinder {
    private NewMessageListFragment target;

    @UiThread
    public NewMessageListFragment_ViewBinding(NewMessageListFragment target, View source) {
        this.target = target;

        // findRequiredView throws when the id is absent from the layout, so a layout without these
        // views fails here rather than later.
        target.refreshLayout = Utils.findRequiredViewAsType(source, R.id.swipe_refresh, "field 'refreshLayout'", PullToRefreshRecyclerView.class);
        target.selectBar = Utils.findRequiredViewAsType(source, R.id.select_bar, "field 'selectBar'", SelectBottomBar.class);
        target.shadow = Utils.findRequiredView(source, R.id.shadow, "field 'shadow'");
    }

    @CallSuper
    @Override
    public void unbind() {
        NewMessageListFragment target = this.target;
        // A second unbind call throws.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Cleared before the fields, so a second call finds null and throws.
        this.target = null;

        target.refreshLayout = null;
        target.selectBar = null;
        target.shadow = null;
    }
}
