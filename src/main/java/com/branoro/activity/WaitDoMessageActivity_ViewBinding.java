/*
 * Binds the four views of a WaitDoMessageActivity to its fields by resource id and clears them
 * again in unbind. The one-argument constructor uses the window's decor view as the search root,
 * so the whole activity hierarchy is searched. Bindings last until unbind, which may run only
 * once.
 */
package com.branoro.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.branoro.commonui.widget.HackyViewPager;
import com.branoro.widget.TabViewButton;
import com.yonghui.zsyh.R;

public class WaitDoMessageActivity_ViewBinding implements Unbinder {
  private WaitDoMessageActivity target;

  @UiThread
  public WaitDoMessageActivity_ViewBinding(WaitDoMessageActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public WaitDoMessageActivity_ViewBinding(WaitDoMessageActivity target, View source) {
    this.target = target;

    // findRequiredViewAsType throws if the id is absent or the view has another type, and the
    // quoted field name goes into that error message.
    target.waitDoBtn = Utils.findRequiredViewAsType(source, R.id.wait_do_btn, "field 'waitDoBtn'", TabViewButton.class);
    target.waitReadBtn = Utils.findRequiredViewAsType(source, R.id.wait_read_btn, "field 'waitReadBtn'", TabViewButton.class);
    target.hadDoneBtn = Utils.findRequiredViewAsType(source, R.id.had_done_btn, "field 'hadDoneBtn'", TabViewButton.class);
    target.mViewPage = Utils.findRequiredViewAsType(source, R.id.wait_do_vp, "field 'mViewPage'", HackyViewPager.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    WaitDoMessageActivity target = this.target;
    // The target is nulled before the fields, so a second unbind call fails here instead of
    // silently clearing again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.waitDoBtn = null;
    target.waitReadBtn = null;
    target.hadDoneBtn = null;
    target.mViewPage = null;
  }
}
