/*
 * Wires SendMessageActivity for ButterKnife. It binds the text field and attaches click listeners
 * that call clickSend and clickMessage, and it keeps the two clicked views so unbind can later
 * detach their listeners. unbind may run only once, because a second call throws.
 */
package com.branoro.luckymoney.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.branoro.luckymoney.R;

public class SendMessageActivity_ViewBinding implements Unbinder {
  private SendMessageActivity target;

  /**
   * These two views are held only so unbind can remove the listeners set in the constructor.
   */
  private View messageSendView;
  private View messageLayoutView;

  @UiThread
  public SendMessageActivity_ViewBinding(SendMessageActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public SendMessageActivity_ViewBinding(final SendMessageActivity target, View source) {
    this.target = target;

    target.message_content = Utils.findRequiredViewAsType(source, R.id.message_content, "field 'message_content'", EditText.class);
    View view;
    view = Utils.findRequiredView(source, R.id.message_send, "method 'clickSend'");
    messageSendView = view;
    // DebouncingOnClickListener ignores further clicks until it re-enables itself after handling
    // one, so a quick double tap does not run clickSend twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickSend();
      }
    });
    view = Utils.findRequiredView(source, R.id.message_layout, "method 'clickMessage'");
    messageLayoutView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickMessage();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    SendMessageActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.message_content = null;

    // Listeners are detached before the references are dropped so the views stop calling into the
    // released activity.
    messageSendView.setOnClickListener(null);
    messageSendView = null;
    messageLayoutView.setOnClickListener(null);
    messageLayoutView = null;
  }
}
