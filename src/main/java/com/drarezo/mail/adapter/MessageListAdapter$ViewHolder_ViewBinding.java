/*
 * Wires a MessageListAdapter.ViewHolder to its row layout. The constructor looks up each view by
 * resource ID inside the given row view and stores it in the holder's matching field, and unbind
 * clears those fields again. Binding and unbinding pair one to one: a second unbind on the same
 * instance throws.
 */
package com.drarezo.mail.adapter;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.drarezo.mail.R;
import com.drarezo.mail.view.AlphabetImageView;
import com.drarezo.mail.view.OptionLayout;

public class MessageListAdapter$ViewHolder_ViewBinding implements Unbinder {
  /**
   * Holder being populated; unbind sets this to null, which is how a repeated unbind is detected.
   */
  private MessageListAdapter.ViewHolder target;

  @UiThread
  public MessageListAdapter$ViewHolder_ViewBinding(MessageListAdapter.ViewHolder target,
      View source) {
    this.target = target;

    // A required lookup throws when the ID is missing from source, and the quoted field name goes
    // into that error, so a layout lacking any of these views fails when the holder is created
    // rather than on first use. The AsType variants also cast the view to the given class.
    target.containerView = Utils.findRequiredView(source, R.id.lay_root, "field 'containerView'");
    target.checkbox = Utils.findRequiredViewAsType(source, R.id.checkbox, "field 'checkbox'", CheckBox.class);
    target.headImg = Utils.findRequiredViewAsType(source, R.id.head_img, "field 'headImg'", AlphabetImageView.class);
    target.unread = Utils.findRequiredView(source, R.id.unread, "field 'unread'");
    target.sender = Utils.findRequiredViewAsType(source, R.id.sender, "field 'sender'", TextView.class);
    target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", TextView.class);
    target.attachment = Utils.findRequiredViewAsType(source, R.id.attachment, "field 'attachment'", ImageView.class);
    target.flag = Utils.findRequiredViewAsType(source, R.id.flag, "field 'flag'", ImageView.class);
    target.date = Utils.findRequiredViewAsType(source, R.id.date, "field 'date'", TextView.class);
    target.body = Utils.findRequiredViewAsType(source, R.id.body, "field 'body'", TextView.class);
    target.actionContainer = Utils.findRequiredView(source, R.id.action_container, "field 'actionContainer'");
    target.readButton = Utils.findRequiredViewAsType(source, R.id.action_read, "field 'readButton'", OptionLayout.class);
    target.flagButton = Utils.findRequiredViewAsType(source, R.id.action_flag, "field 'flagButton'", OptionLayout.class);
    target.deleteButton = Utils.findRequiredViewAsType(source, R.id.action_delete, "field 'deleteButton'", OptionLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MessageListAdapter.ViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The reference is dropped before the fields are nulled, so the guard above throws on any
    // later call.
    this.target = null;

    target.containerView = null;
    target.checkbox = null;
    target.headImg = null;
    target.unread = null;
    target.sender = null;
    target.title = null;
    target.attachment = null;
    target.flag = null;
    target.date = null;
    target.body = null;
    target.actionContainer = null;
    target.readButton = null;
    target.flagButton = null;
    target.deleteButton = null;
  }
}
