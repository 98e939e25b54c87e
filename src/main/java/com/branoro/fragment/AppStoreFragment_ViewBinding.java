/*
 * Binds AppStoreFragment's pull-to-refresh layout and empty-state view from the inflated view by
 * id. unbind nulls both fields, and a second call throws because target is already cleared.
 */
package com.branoro.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.handmark.pulltorefresh.library.PullToRefreshRecyclerView;
import com.yonghui.zsyh.R;

public class AppStoreFragment_ViewBinding implements Unbinder {
  private AppStoreFragment target;

  @UiThread
  public AppStoreFragment_ViewBinding(AppStoreFragment target, View source) {
    this.target = target;

    target.mRefreshLayout = Utils.findRequiredViewAsType(source, R.id.pull_refresh_layout, "field 'mRefreshLayout'", PullToRefreshRecyclerView.class);
    // findRequiredView returns a plain View, which matches the field type, so no type check is
    // needed. The id comes from com.branoro.R, the same as in the fragment's annotation.
    target.emptyLayout = Utils.findRequiredView(source, com.branoro.R.id.empty_layout, "field 'emptyLayout'");
  }

  @Override
  @CallSuper
  public void unbind() {
    AppStoreFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRefreshLayout = null;
    target.emptyLayout = null;
  }
}
