/*
 * Binds the views of MeetingEditActivity's layout into the activity's fields and clears them again
 * on unbind. Either constructor fills every field at once, and unbind nulls the same fields. The
 * target reference doubles as a state flag: once unbind has run, the binding cannot be used again.
 */
package com.branoro.schedule.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.branoro.commonui.widget.HorizontalListView;
import com.branoro.schedule.R;

public class MeetingEditActivity_ViewBinding implements Unbinder {
  /**
   * Holds the activity until unbind runs; null afterwards means the bindings are already cleared.
   */
  private MeetingEditActivity target;

  @UiThread
  public MeetingEditActivity_ViewBinding(MeetingEditActivity target) {
    // With no source given, lookups search the window's decor view, so the activity's content view
    // must already be set when this runs.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public MeetingEditActivity_ViewBinding(MeetingEditActivity target, View source) {
    this.target = target;

    // Each required lookup throws if the id is absent from source or the view is not of the given
    // class. The quoted field name is used only to make that error message readable.
    target.docSubject = Utils.findRequiredViewAsType(source, R.id.docSubject, "field 'docSubject'", EditText.class);
    target.fdDetails = Utils.findRequiredViewAsType(source, R.id.fdDetails, "field 'fdDetails'", EditText.class);
    target.fdPlace = Utils.findRequiredViewAsType(source, R.id.fdPlace, "field 'fdPlace'", EditText.class);
    target.choicePlace = Utils.findRequiredViewAsType(source, R.id.choicePlace, "field 'choicePlace'", TextView.class);
    target.startTimeTv = Utils.findRequiredViewAsType(source, R.id.startTimeTv, "field 'startTimeTv'", TextView.class);
    target.endTimeTv = Utils.findRequiredViewAsType(source, R.id.endTimeTv, "field 'endTimeTv'", TextView.class);
    target.rePeatTv = Utils.findRequiredViewAsType(source, R.id.rePeatTv, "field 'rePeatTv'", TextView.class);
    target.tv_compere = Utils.findRequiredViewAsType(source, R.id.tv_compere, "field 'tv_compere'", TextView.class);
    target.tv_copyTo = Utils.findRequiredViewAsType(source, R.id.tv_copyTo, "field 'tv_copyTo'", TextView.class);
    // empty_tv and scrollView are bound as plain View without a cast, so any view type with these
    // ids is accepted.
    target.empty_tv = Utils.findRequiredView(source, R.id.empty_tv, "field 'empty_tv'");
    target.scrollView = Utils.findRequiredView(source, R.id.scrollView, "field 'scrollView'");
    target.listView = Utils.findRequiredViewAsType(source, R.id.listView, "field 'listView'", HorizontalListView.class);
    target.tv_remind = Utils.findRequiredViewAsType(source, R.id.tv_remind, "field 'tv_remind'", TextView.class);
    target.iv_add = Utils.findRequiredViewAsType(source, R.id.iv_add, "field 'iv_add'", ImageView.class);
    target.tv_players = Utils.findRequiredViewAsType(source, R.id.tv_players, "field 'tv_players'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    // The field is read into a local and nulled before the views are cleared, so a second unbind
    // call fails the null check and throws instead of running twice.
    MeetingEditActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling every bound field drops the activity's references to its views after unbind.
    target.docSubject = null;
    target.fdDetails = null;
    target.fdPlace = null;
    target.choicePlace = null;
    target.startTimeTv = null;
    target.endTimeTv = null;
    target.rePeatTv = null;
    target.tv_compere = null;
    target.tv_copyTo = null;
    target.empty_tv = null;
    target.scrollView = null;
    target.listView = null;
    target.tv_remind = null;
    target.iv_add = null;
    target.tv_players = null;
  }
}
