/*
 * Connects a FoundFragment's view fields to views inside a given layout root, and later clears
 * them. The constructor looks up each required view by id, and unbind() sets every bound field
 * back to null, which may be done only once.
 */
package com.branoro.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.yonghui.zsyh.R;

public class FoundFragment_ViewBinding implements Unbinder {
  /**
   * Holds the fragment until unbind(); null here means the bindings are already cleared.
   */
  private FoundFragment target;

  @UiThread
  public FoundFragment_ViewBinding(FoundFragment target, View source) {
    this.target = target;

    // Throws if the id is absent from source or the view is not the given class; the quoted string
    // names the field in that error.
    target.mc_common_title = Utils.findRequiredViewAsType(source, R.id.mc_common_title, "field 'mc_common_title'", TextView.class);
    target.mc_common_title_left = Utils.findRequiredViewAsType(source, R.id.mc_common_title_left, "field 'mc_common_title_left'", TextView.class);
    target.mc_common_title_right_ibtn = Utils.findRequiredViewAsType(source, R.id.mc_common_title_right_ibtn, "field 'mc_common_title_right_ibtn'", ImageButton.class);
    target.found_app_list = Utils.findRequiredViewAsType(source, R.id.found_app_list, "field 'found_app_list'", RecyclerView.class);
    // This id comes from com.branoro.R rather than the app's R, and is bound as a plain View with no
    // type check.
    target.empty_layout = Utils.findRequiredView(source, com.branoro.R.id.empty_layout, "field 'empty_layout'");
  }

  @Override
  @CallSuper
  public void unbind() {
    FoundFragment target = this.target;
    // A second unbind() call fails here, so each binding must be unbound exactly once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Drops the fragment's references to the views found in the constructor.
    target.mc_common_title = null;
    target.mc_common_title_left = null;
    target.mc_common_title_right_ibtn = null;
    target.found_app_list = null;
    target.empty_layout = null;
  }
}
