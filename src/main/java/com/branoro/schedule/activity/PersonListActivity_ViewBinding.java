/*
 * Finds the person list screen's empty-state view and list view and stores them into the
 * activity's fields. unbind() sets those fields back to null. The one-argument constructor
 * searches the activity window's decor view, so the layout must already be set when it runs.
 */
package com.branoro.schedule.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.branoro.schedule.R;

public class PersonListActivity_ViewBinding implements Unbinder {
  private PersonListActivity target;

  @UiThread
  public PersonListActivity_ViewBinding(PersonListActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public PersonListActivity_ViewBinding(PersonListActivity target, View source) {
    this.target = target;

    target.empty_tv = Utils.findRequiredView(source, R.id.empty_tv, "field 'empty_tv'");
    target.listView = Utils.findRequiredViewAsType(source, R.id.listView, "field 'listView'", ListView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    PersonListActivity target = this.target;
    // target is nulled on the first unbind, so a second call lands here and throws instead of
    // silently clearing twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.empty_tv = null;
    target.listView = null;
  }
}
