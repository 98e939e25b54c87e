/*
 * Binds RemarksEditActivity's input and wordNumber fields to their views, found in the window's
 * decor view or in a given root; lookup fails if a view is missing or of the wrong type. unbind
 * nulls both fields so the activity no longer holds the views.
 */
package com.branoro.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.yonghui.zsyh.R;

public class RemarksEditActivity_ViewBinding<T extends RemarksEditActivity> implements Unbinder {
  protected T target;

  @UiThread
  public RemarksEditActivity_ViewBinding(T target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public RemarksEditActivity_ViewBinding(T target, View source) {
    this.target = target;

    target.input = Utils.findRequiredViewAsType(source, R.id.input, "field 'input'", EditText.class);
    target.wordNumber = Utils.findRequiredViewAsType(source, R.id.word_number, "field 'wordNumber'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second unbind throws, because the first one cleared target at its end.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.input = null;
    target.wordNumber = null;

    this.target = null;
  }
}
