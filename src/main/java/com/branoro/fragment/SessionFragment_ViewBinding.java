/*
 * Assigns SessionFragment's three view fields from a root view by id and nulls them again on
 * unbind, following the ButterKnife Unbinder contract.
 */
package com.branoro.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.branoro.commonui.widget.PullToRefreshRecyclerView2;
import com.branoro.widget.BounceCircle;
import com.yonghui.zsyh.R;

public class SessionFragment_ViewBinding implements Unbinder {
    private SessionFragment target;

    @UiThread
    public SessionFragment_ViewBinding(SessionFragment target, View source) {
        this.target = target;

        target.session_recycler = Utils.findRequiredViewAsType(source, R.id.session_recycler, "field 'session_recycler'", PullToRefreshRecyclerView2.class);
        target.circle = Utils.findRequiredViewAsType(source, R.id.circle, "field 'circle'", BounceCircle.class);
        // Looked up with the id from com.branoro.R, unlike the other two fields, and bound as a
        // plain View with no type check.
        target.emptyLayout = Utils.findRequiredView(source, com.branoro.R.id.empty_layout, "field 'emptyLayout'");
    }

    @Override
    @CallSuper
    public void unbind() {
        SessionFragment target = this.target;
        // A second call throws instead of clearing the fields again.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.session_recycler = null;
        target.circle = null;
        target.emptyLayout = null;
    }
}
