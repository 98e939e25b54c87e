/*
 * Binds SessionChooseFragment's views: the constructor finds listView and empty_layout in the
 * given view and stores them on the target, failing if either is missing; unbind nulls both fields
 * and can run only once.
 */
package com.branoro.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.branoro.R;

public class SessionChooseFragment_ViewBinding<T extends SessionChooseFragment> implements Unbinder {
  protected T target;

  @UiThread
  public SessionChooseFragment_ViewBinding(T target, View source) {
    this.target = target;

    target.listView = Utils.findRequiredViewAsType(source, R.id.listView, "field 'listView'", ListView.class);
    target.empty_layout = Utils.findRequiredView(source, R.id.empty_layout, "field 'empty_layout'");
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second unbind throws, because the first one cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.listView = null;
    target.empty_layout = null;

    this.target = null;
  }
}
