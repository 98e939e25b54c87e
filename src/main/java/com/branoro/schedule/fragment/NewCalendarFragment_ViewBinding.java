/*
 * Binds the calendar fragment's schedule RecyclerView, CalendarDateView, empty label and header
 * label to its fields, and nulls them on unbind. It has only the constructor taking a source view,
 * so the caller must pass the fragment's inflated root, and binding must happen after inflation.
 */
package com.branoro.schedule.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.branoro.schedule.widget.calendarexaple.CalendarDateView;
import com.branoro.schedule.R;

public class NewCalendarFragment_ViewBinding implements Unbinder {
  private NewCalendarFragment target;

  @UiThread
  public NewCalendarFragment_ViewBinding(NewCalendarFragment target, View source) {
    this.target = target;

    // Each lookup throws, naming the field, when the id is missing or the view has another type.
    target.list = Utils.findRequiredViewAsType(source, R.id.list, "field 'list'", RecyclerView.class);
    target.calendarDateView = Utils.findRequiredViewAsType(source, R.id.calendarDateView, "field 'calendarDateView'", CalendarDateView.class);
    target.emptyView = Utils.findRequiredViewAsType(source, R.id.emptyView, "field 'emptyView'", TextView.class);
    target.header = Utils.findRequiredViewAsType(source, R.id.header, "field 'header'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    NewCalendarFragment target = this.target;
    // target is nulled on the first unbind, so calling it again throws here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.list = null;
    target.calendarDateView = null;
    target.emptyView = null;
    target.header = null;
  }
}
