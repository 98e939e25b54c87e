/*
 * Binds ReceivedActivity's two views and two strings for ButterKnife. The constructor looks them
 * up in a source view and its resources, and unbind clears the two view fields again.
 */
package com.branoro.luckymoney.activity;

import android.content.Context;
import android.content.res.Resources;
import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.branoro.luckymoney.R;

public class ReceivedActivity_ViewBinding implements Unbinder {
  private ReceivedActivity target;

  @UiThread
  public ReceivedActivity_ViewBinding(ReceivedActivity target) {
    // Without an explicit source, lookups run against the window's decor view, so the layout must
    // already be set.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ReceivedActivity_ViewBinding(ReceivedActivity target, View source) {
    this.target = target;

    // findRequiredView fails if the id is absent, and the quoted text names the field in that
    // error.
    target.empty_layout = Utils.findRequiredView(source, R.id.empty_layout, "field 'empty_layout'");
    target.pullToRefreshListView = Utils.findRequiredViewAsType(source, R.id.pullToRefreshListView, "field 'pullToRefreshListView'", PullToRefreshListView.class);

    Context context = source.getContext();
    Resources res = context.getResources();
    // Strings are resolved once here from the source view's context.
    target.lm_received_luckymoney = res.getString(R.string.lm_received_luckymoney);
    target.lm_spread_year = res.getString(R.string.lm_spread_year);
  }

  @Override
  @CallSuper
  public void unbind() {
    ReceivedActivity target = this.target;
    // A second unbind throws. The string fields keep their values because only views are cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.empty_layout = null;
    target.pullToRefreshListView = null;
  }
}
