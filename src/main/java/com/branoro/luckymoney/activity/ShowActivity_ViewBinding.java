/*
 * Attaches ShowActivity's views, its back-button handler and six localized strings to the
 * activity's fields, and detaches the views again on unbind. The constructor looks each view up by
 * id under one root view, and Utils.findRequiredView fails at once if any id is missing. It reads
 * the strings from that root's resources a single time. unbind must follow construction and may
 * run only once, because a second call finds target null and throws.
 */
package com.branoro.luckymoney.activity;

import android.content.Context;
import android.content.res.Resources;
import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.branoro.luckymoney.R;

public class ShowActivity_ViewBinding implements Unbinder {
  /**
   * Set in the constructor and cleared first in unbind; a null value marks the bindings as already
   * released.
   */
  private ShowActivity target;

  /**
   * Kept only so unbind can remove the click listener placed on the back_tv view.
   */
  private View view2131427548;

  @UiThread
  public ShowActivity_ViewBinding(ShowActivity target) {
    // Uses the window's decor view as the lookup root, so every bound id must exist somewhere in
    // the activity's window.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ShowActivity_ViewBinding(final ShowActivity target, View source) {
    this.target = target;

    View view;
    target.empty_layout = Utils.findRequiredView(source, R.id.empty_layout, "field 'empty_layout'");
    target.pullToRefreshListView = Utils.findRequiredViewAsType(source, R.id.pullToRefreshListView, "field 'pullToRefreshListView'", PullToRefreshListView.class);
    target.lm_show_footerbt = Utils.findRequiredViewAsType(source, R.id.lm_show_footerbt, "field 'lm_show_footerbt'", TextView.class);
    target.show_layout = Utils.findRequiredView(source, R.id.show_layout, "field 'show_layout'");
    target.title_layout = Utils.findRequiredViewAsType(source, R.id.title_layout, "field 'title_layout'", RelativeLayout.class);
    target.title_tv = Utils.findRequiredViewAsType(source, R.id.title_tv, "field 'title_tv'", TextView.class);
    // The description names the method that needs this view, so a missing back_tv fails with a
    // message pointing at clickBack.
    view = Utils.findRequiredView(source, R.id.back_tv, "method 'clickBack'");
    view2131427548 = view;
    // The debounced listener forwards taps to clickBack and drops repeat taps that arrive in quick
    // succession.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickBack();
      }
    });
    Context context = source.getContext();
    Resources res = context.getResources();
    // Strings are copied into plain fields here and unbind does not reset them; it clears only the
    // view fields.
    target.lm_luckymoney_detail = res.getString(R.string.lm_luckymoney_detail);
    target.lm_whose_luckymoney = res.getString(R.string.lm_whose_luckymoney);
    target.lm_whose_directional_luckymoney = res.getString(R.string.lm_whose_directional_luckymoney);
    target.lm_already_got = res.getString(R.string.lm_already_got);
    target.lm_luckymoney = res.getString(R.string.lm_luckymoney);
    target.lm_show_direct_members = res.getString(R.string.lm_show_direct_members);
  }

  @Override
  @CallSuper
  public void unbind() {
    ShowActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.empty_layout = null;
    target.pullToRefreshListView = null;
    target.lm_show_footerbt = null;
    target.show_layout = null;
    target.title_layout = null;
    target.title_tv = null;

    // Detaching the listener drops the anonymous class's reference to the activity.
    view2131427548.setOnClickListener(null);
    view2131427548 = null;
  }
}
