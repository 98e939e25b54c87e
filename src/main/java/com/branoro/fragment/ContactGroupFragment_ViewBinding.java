/*
 * Binds the fragment's five annotated view fields from the inflated root view and clears them
 * again on unbind. Each lookup is required, so a missing id fails at bind time rather than leaving
 * a null field.
 */
package com.branoro.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.handmark.pulltorefresh.library.PullToRefreshExpandableStickyListHeadersListView;
import com.branoro.R;

public class ContactGroupFragment_ViewBinding implements Unbinder {
  private ContactGroupFragment target;

  @UiThread
  public ContactGroupFragment_ViewBinding(ContactGroupFragment target, View source) {
    this.target = target;

    // Utils.findRequired* throws, naming the field in its message, when the id is absent from
    // source.
    target.pullToRefreshListView = Utils.findRequiredViewAsType(source, R.id.pullToRefreshListView, "field 'pullToRefreshListView'", PullToRefreshExpandableStickyListHeadersListView.class);
    target.empty_layout = Utils.findRequiredView(source, R.id.empty_layout, "field 'empty_layout'");
    target.mc_common_title = Utils.findRequiredViewAsType(source, com.yonghui.zsyh.R.id.mc_common_title, "field 'mc_common_title'", TextView.class);
    target.mc_common_title_left = Utils.findRequiredViewAsType(source, com.yonghui.zsyh.R.id.mc_common_title_left, "field 'mc_common_title_left'", TextView.class);
    target.content_framelayout = Utils.findRequiredViewAsType(source, com.yonghui.zsyh.R.id.content_framelayout, "field 'content_framelayout'", FrameLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ContactGroupFragment target = this.target;
    // Unbinding works once; the target is cleared before the fields, and a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.pullToRefreshListView = null;
    target.empty_layout = null;
    target.mc_common_title = null;
    target.mc_common_title_left = null;
    target.content_framelayout = null;
  }
}
