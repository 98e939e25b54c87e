/*
 * Binds RemindActivity's ten reminder checkboxes into its fields and clears them on unbind. Only
 * the checkboxes are bound here; the clickable tv_ rows are looked up by the activity itself with
 * findViewById. The target field marks whether the binding is still live.
 */
package com.branoro.schedule.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.CheckBox;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.branoro.schedule.R;

public class RemindActivity_ViewBinding implements Unbinder {
  private RemindActivity target;

  @UiThread
  public RemindActivity_ViewBinding(RemindActivity target) {
    // When no source view is supplied, the decor view serves as the search root, so the layout
    // must already be inflated.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public RemindActivity_ViewBinding(RemindActivity target, View source) {
    this.target = target;

    // Each checkbox id is required and its view must be a CheckBox, or this constructor throws
    // before the activity can use any of them.
    target.checkBox = Utils.findRequiredViewAsType(source, R.id.checkbox, "field 'checkBox'", CheckBox.class);
    target.checkBox0 = Utils.findRequiredViewAsType(source, R.id.checkbox0, "field 'checkBox0'", CheckBox.class);
    target.checkBox5 = Utils.findRequiredViewAsType(source, R.id.checkbox5, "field 'checkBox5'", CheckBox.class);
    target.checkBox15 = Utils.findRequiredViewAsType(source, R.id.checkbox15, "field 'checkBox15'", CheckBox.class);
    target.checkBox30 = Utils.findRequiredViewAsType(source, R.id.checkbox30, "field 'checkBox30'", CheckBox.class);
    target.checkBox1h = Utils.findRequiredViewAsType(source, R.id.checkbox1h, "field 'checkBox1h'", CheckBox.class);
    target.checkBox2h = Utils.findRequiredViewAsType(source, R.id.checkbox2h, "field 'checkBox2h'", CheckBox.class);
    target.checkBox12h = Utils.findRequiredViewAsType(source, R.id.checkbox12h, "field 'checkBox12h'", CheckBox.class);
    target.checkBox1d = Utils.findRequiredViewAsType(source, R.id.checkbox1d, "field 'checkBox1d'", CheckBox.class);
    target.checkBox2d = Utils.findRequiredViewAsType(source, R.id.checkbox2d, "field 'checkBox2d'", CheckBox.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    RemindActivity target = this.target;
    // The second and any later unbind calls throw here, because the first call nulls target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clearing all ten fields keeps the activity from holding views after unbind.
    target.checkBox = null;
    target.checkBox0 = null;
    target.checkBox5 = null;
    target.checkBox15 = null;
    target.checkBox30 = null;
    target.checkBox1h = null;
    target.checkBox2h = null;
    target.checkBox12h = null;
    target.checkBox1d = null;
    target.checkBox2d = null;
  }
}
