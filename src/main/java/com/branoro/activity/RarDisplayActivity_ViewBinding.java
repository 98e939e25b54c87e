/*
 * Binds RarDisplayActivity's recyclerView field to the view with id receiver, searching the
 * window's decor view by default. unbind clears the field, and a second unbind throws
 * IllegalStateException.
 */
package com.branoro.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.yonghui.zsyh.R;

public class RarDisplayActivity_ViewBinding implements Unbinder {
    private RarDisplayActivity target;

    @UiThread
    public RarDisplayActivity_ViewBinding(RarDisplayActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public RarDisplayActivity_ViewBinding(RarDisplayActivity target, View source) {
        this.target = target;

        // Throws if the view is missing or is not a RecyclerView; the quoted text names the field
        // in that error.
        target.recyclerView = Utils.findRequiredViewAsType(source, R.id.receiver, "field 'recyclerView'", RecyclerView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        RarDisplayActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Clearing target first makes any later unbind call fail at the check above.
        this.target = null;

        target.recyclerView = null;
    }
}
