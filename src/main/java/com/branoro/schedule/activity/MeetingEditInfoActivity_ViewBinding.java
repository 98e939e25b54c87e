/*
 * Binds MeetingEditInfoActivity's two container views into its fields and clears them on unbind.
 * The binding can be unbound only once.
 */
package com.branoro.schedule.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.branoro.schedule.R;

public class MeetingEditInfoActivity_ViewBinding implements Unbinder {
  private MeetingEditInfoActivity target;

  @UiThread
  public MeetingEditInfoActivity_ViewBinding(MeetingEditInfoActivity target) {
    // Without an explicit source, the lookups search the activity's decor view, so setContentView
    // must already have run.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public MeetingEditInfoActivity_ViewBinding(MeetingEditInfoActivity target, View source) {
    this.target = target;

    // Both containers are required, and the error message for a missing id names the field it was
    // meant for.
    target.container_meeting_info = Utils.findRequiredView(source, R.id.container_meeting_info, "field 'container_meeting_info'");
    target.container_meeting_edit = Utils.findRequiredView(source, R.id.container_meeting_edit, "field 'container_meeting_edit'");
  }

  @Override
  @CallSuper
  public void unbind() {
    MeetingEditInfoActivity target = this.target;
    // Because the target is nulled right after this check, a second unbind call throws here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.container_meeting_info = null;
    target.container_meeting_edit = null;
  }
}
