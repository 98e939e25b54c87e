/*
 * Binds the required list container view of the created-schedule screen into the activity's
 * container_list field, and nulls it on unbind. The activity-only constructor searches the
 * window's decor view.
 */
package com.branoro.schedule.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.branoro.schedule.R;

public class ScheduleListActivity_ViewBinding implements Unbinder {
  private ScheduleListActivity target;

  @UiThread
  public ScheduleListActivity_ViewBinding(ScheduleListActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ScheduleListActivity_ViewBinding(ScheduleListActivity target, View source) {
    this.target = target;

    target.container_list = Utils.findRequiredView(source, R.id.container_list, "field 'container_list'");
  }

  @Override
  @CallSuper
  public void unbind() {
    ScheduleListActivity target = this.target;
    // A second unbind throws, because the first one already cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.container_list = null;
  }
}
