/*
 * Attaches the container_schedule_info and container_schedule_edit views of a
 * ScheduleEditInfoActivity to its fields by looking up required ids under a root view, and sets
 * them to null on unbind. The one-argument constructor takes the activity window's decor view as
 * that root, so the content view must be set before this binding is built.
 */
package com.branoro.schedule.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.branoro.schedule.R;

public class ScheduleEditInfoActivity_ViewBinding implements Unbinder {
  private ScheduleEditInfoActivity target;

  @UiThread
  public ScheduleEditInfoActivity_ViewBinding(ScheduleEditInfoActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ScheduleEditInfoActivity_ViewBinding(ScheduleEditInfoActivity target, View source) {
    this.target = target;

    target.container_schedule_info = Utils.findRequiredView(source, R.id.container_schedule_info, "field 'container_schedule_info'");
    target.container_schedule_edit = Utils.findRequiredView(source, R.id.container_schedule_edit, "field 'container_schedule_edit'");
  }

  @Override
  @CallSuper
  public void unbind() {
    ScheduleEditInfoActivity target = this.target;
    // Unbind works only once: the target is cleared just below, so a second call reaches this
    // check and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.container_schedule_info = null;
    target.container_schedule_edit = null;
  }
}
