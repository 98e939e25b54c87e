/*
 * Attaches the empty view and the pull-to-refresh list of a ShareUserListActivity to its fields by
 * looking up required ids under a root view; refresh_layout is also checked against its expected
 * type. Both fields are set to null on unbind. The one-argument constructor uses the window's
 * decor view as the root, and a second unbind finds no target and throws.
 */
package com.branoro.schedule.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.handmark.pulltorefresh.library.PullToRefreshRecyclerView;
import com.branoro.schedule.R;

public class ShareUserListActivity_ViewBinding implements Unbinder {
  private ShareUserListActivity target;

  @UiThread
  public ShareUserListActivity_ViewBinding(ShareUserListActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ShareUserListActivity_ViewBinding(ShareUserListActivity target, View source) {
    this.target = target;

    target.emptyLayout = Utils.findRequiredView(source, R.id.empty_layout, "field 'emptyLayout'");
    target.refreshLayout = Utils.findRequiredViewAsType(source, R.id.refresh_layout, "field 'refreshLayout'", PullToRefreshRecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ShareUserListActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.emptyLayout = null;
    target.refreshLayout = null;
  }
}
