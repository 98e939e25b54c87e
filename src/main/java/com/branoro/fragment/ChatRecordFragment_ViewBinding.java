/*
 * Assigns each annotated field of ChatRecordFragment the view with the same id from the inflated
 * layout, casting the ImageView and TextView fields, and sets them back to null on unbind.
 */
package com.branoro.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.yonghui.zsyh.R;

public class ChatRecordFragment_ViewBinding implements Unbinder {
  private ChatRecordFragment target;

  @UiThread
  public ChatRecordFragment_ViewBinding(ChatRecordFragment target, View source) {
    this.target = target;

    // findRequiredView throws when the id is not in the layout, naming the field in the message.
    target.view_press_speak = Utils.findRequiredView(source, R.id.view_press_speak, "field 'view_press_speak'");
    target.record_start = Utils.findRequiredViewAsType(source, R.id.record_start, "field 'record_start'", ImageView.class);
    target.view_record_trial = Utils.findRequiredView(source, R.id.view_record_trial, "field 'view_record_trial'");
    target.record_trail = Utils.findRequiredViewAsType(source, R.id.record_trail, "field 'record_trail'", ImageView.class);
    target.view_record_delete = Utils.findRequiredView(source, R.id.view_record_delete, "field 'view_record_delete'");
    target.record_delete = Utils.findRequiredViewAsType(source, R.id.record_delete, "field 'record_delete'", ImageView.class);
    target.record_tip = Utils.findRequiredViewAsType(source, R.id.record_tip, "field 'record_tip'", TextView.class);
    target.img_line = Utils.findRequiredViewAsType(source, R.id.img_line, "field 'img_line'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ChatRecordFragment target = this.target;
    // unbind works once; target is nulled, so a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.view_press_speak = null;
    target.record_start = null;
    target.view_record_trial = null;
    target.record_trail = null;
    target.view_record_delete = null;
    target.record_delete = null;
    target.record_tip = null;
    target.img_line = null;
  }
}
