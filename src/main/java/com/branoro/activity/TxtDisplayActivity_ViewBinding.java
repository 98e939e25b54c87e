/*
 * Binds TxtDisplayActivity's content and tvReload fields to the TextViews with ids content and
 * tv_reload in a view tree, and clears both again on unbind; a second unbind throws.
 */
package com.branoro.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.yonghui.zsyh.R;

public class TxtDisplayActivity_ViewBinding implements Unbinder {
  private TxtDisplayActivity target;

  @UiThread
  public TxtDisplayActivity_ViewBinding(TxtDisplayActivity target) {
    // With no source view given, the window's decor view is searched, so the activity's content
    // view must already be set.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public TxtDisplayActivity_ViewBinding(TxtDisplayActivity target, View source) {
    this.target = target;

    target.content = Utils.findRequiredViewAsType(source, R.id.content, "field 'content'", TextView.class);
    target.tvReload = Utils.findRequiredViewAsType(source, R.id.tv_reload, "field 'tvReload'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    TxtDisplayActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.content = null;
    target.tvReload = null;
  }
}
