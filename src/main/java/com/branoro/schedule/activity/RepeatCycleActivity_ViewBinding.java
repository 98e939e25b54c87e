/*
 * Binds the five repeat-cycle choice labels (month, time, week, day, custom) of the repeat cycle
 * screen to the activity's fields and clears them on unbind. The constructor taking only the
 * activity looks the views up in its window's decor view, so setContentView must have run first.
 */
package com.branoro.schedule.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.branoro.schedule.R;

public class RepeatCycleActivity_ViewBinding implements Unbinder {
  private RepeatCycleActivity target;

  @UiThread
  public RepeatCycleActivity_ViewBinding(RepeatCycleActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public RepeatCycleActivity_ViewBinding(RepeatCycleActivity target, View source) {
    this.target = target;

    // Each lookup throws, naming the field, if the id is absent from the layout or the view is not
    // a TextView, so a layout change surfaces at bind time rather than later.
    target.tv_month = Utils.findRequiredViewAsType(source, R.id.tv_month, "field 'tv_month'", TextView.class);
    target.tv_time = Utils.findRequiredViewAsType(source, R.id.tv_time, "field 'tv_time'", TextView.class);
    target.tv_week = Utils.findRequiredViewAsType(source, R.id.tv_week, "field 'tv_week'", TextView.class);
    target.tv_day = Utils.findRequiredViewAsType(source, R.id.tv_day, "field 'tv_day'", TextView.class);
    target.tv_custom = Utils.findRequiredViewAsType(source, R.id.tv_custom, "field 'tv_custom'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    RepeatCycleActivity target = this.target;
    // Only one unbind per binding is allowed; the nulled target marks it as used.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tv_month = null;
    target.tv_time = null;
    target.tv_week = null;
    target.tv_day = null;
    target.tv_custom = null;
  }
}
