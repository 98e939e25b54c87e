/*
 * Wires the fragment's two ButterKnife fields to views found in the inflated layout, and clears
 * them again on unbind.
 */
package com.branoro.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.FrameLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.branoro.widget.NestRadioGroup;
import com.yonghui.zsyh.R;

public class GroupAndDiscussionChooseFragment_ViewBinding<T extends GroupAndDiscussionChooseFragment> implements Unbinder {
  protected T target;

  @UiThread
  public GroupAndDiscussionChooseFragment_ViewBinding(T target, View source) {
    this.target = target;

    // findRequiredViewAsType throws if the id is absent or the view is not of the given type; the
    // quoted text names the field in that error.
    target.tabs = Utils.findRequiredViewAsType(source,R.id.tabs, "field 'tabs'", NestRadioGroup.class);
    target.my_group_frame = Utils.findRequiredViewAsType(source,R.id.my_group_frame, "field 'my_group_frame'", FrameLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.tabs = null;
    target.my_group_frame = null;

    this.target = null;
  }
}
