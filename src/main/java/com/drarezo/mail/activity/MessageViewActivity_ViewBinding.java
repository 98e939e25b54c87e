/*
 * Binds MessageViewActivity's view fields to the views in its window and wires six click handlers,
 * then undoes all of it in unbind. The constructor looks up each id under the source view, checks
 * its type and assigns it to the target; a missing or wrongly typed view makes the Utils helper
 * fail with the description passed in. The clickable views are also kept in fields here so unbind
 * can clear their listeners after the target fields are nulled. unbind may run once; a second call
 * throws.
 */
package com.drarezo.mail.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.drarezo.mail.R;
import com.drarezo.mail.view.MultiAddressLayout;
import com.drarezo.mail.view.NonLockingScrollView;
import com.drarezo.mail.view.OptionLayout;

public class MessageViewActivity_ViewBinding implements Unbinder {
  /**
   * Non-null until unbind; setting it to null is what marks the bindings as cleared.
   */
  private MessageViewActivity target;

  /**
   * Kept only so unbind can detach the click listeners from these six views.
   */
  private View actionHideView;
  private View actionMoreView;
  private View actionFlagView;
  private View actionReplyView;
  private View actionReplyAllView;
  private View actionForwardView;

  @UiThread
  public MessageViewActivity_ViewBinding(MessageViewActivity target) {
    // Binding to the activity uses its decor view as the root, so each id is searched across the
    // whole window.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public MessageViewActivity_ViewBinding(final MessageViewActivity target, View source) {
    this.target = target;

    // Reused for each clickable id: found, cast into the target field, remembered for unbind, then
    // given its listener.
    View view;
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.appbar = Utils.findRequiredViewAsType(source, R.id.appbar, "field 'appbar'", AppBarLayout.class);
    target.stateFlagged = Utils.findRequiredViewAsType(source, R.id.state_flagged, "field 'stateFlagged'", ImageView.class);
    target.senderAddress = Utils.findRequiredViewAsType(source, R.id.sender_address, "field 'senderAddress'", MultiAddressLayout.class);
    // The description names both the field and the method, so a failure message shows which
    // binding needed this id.
    view = Utils.findRequiredView(source, R.id.action_hide, "field 'actionHide' and method 'hideDetailHeader'");
    target.actionHide = Utils.castView(view, R.id.action_hide, "field 'actionHide'", TextView.class);
    actionHideView = view;
    // Forwards a click to the target method through doClick while dropping rapid repeat clicks.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.hideDetailHeader();
      }
    });
    target.receiverAddress = Utils.findRequiredViewAsType(source, R.id.receiver_address, "field 'receiverAddress'", MultiAddressLayout.class);
    target.ccAddress = Utils.findRequiredViewAsType(source, R.id.cc_address, "field 'ccAddress'", MultiAddressLayout.class);
    target.date = Utils.findRequiredViewAsType(source, R.id.date, "field 'date'", TextView.class);
    target.attachment = Utils.findRequiredViewAsType(source, R.id.attachment, "field 'attachment'", TextView.class);
    target.sender = Utils.findRequiredViewAsType(source, R.id.sender, "field 'sender'", TextView.class);
    target.receiver = Utils.findRequiredViewAsType(source, R.id.receiver, "field 'receiver'", TextView.class);
    // The more and hide actions call the two header methods on the target; which header shows is
    // decided there.
    view = Utils.findRequiredView(source, R.id.action_more, "field 'actionMore' and method 'showDetailHeader'");
    target.actionMore = Utils.castView(view, R.id.action_more, "field 'actionMore'", TextView.class);
    actionMoreView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.showDetailHeader();
      }
    });
    target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", TextView.class);
    target.labelCopy = Utils.findRequiredViewAsType(source, R.id.label_copy, "field 'labelCopy'", TextView.class);
    // Plain View fields use findRequiredView with no cast, since any view type fits.
    target.simpleHeader = Utils.findRequiredView(source, R.id.simple_header, "field 'simpleHeader'");
    target.detailHeader = Utils.findRequiredView(source, R.id.detail_header, "field 'detailHeader'");
    target.container = Utils.findRequiredViewAsType(source, R.id.content_container, "field 'container'", LinearLayout.class);
    // The four action rows are OptionLayout views, each tied to one target method: flag, reply,
    // reply all and forward.
    view = Utils.findRequiredView(source, R.id.action_flag, "field 'actionFlag' and method 'clickFlagButton'");
    target.actionFlag = Utils.castView(view, R.id.action_flag, "field 'actionFlag'", OptionLayout.class);
    actionFlagView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickFlagButton();
      }
    });
    view = Utils.findRequiredView(source, R.id.action_reply, "field 'actionReply' and method 'clickReplyButton'");
    target.actionReply = Utils.castView(view, R.id.action_reply, "field 'actionReply'", OptionLayout.class);
    actionReplyView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickReplyButton();
      }
    });
    view = Utils.findRequiredView(source, R.id.action_reply_all, "field 'actionReplyAll' and method 'clickReplyAllButton'");
    target.actionReplyAll = Utils.castView(view, R.id.action_reply_all, "field 'actionReplyAll'", OptionLayout.class);
    actionReplyAllView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickReplyAllButton();
      }
    });
    view = Utils.findRequiredView(source, R.id.action_forward, "field 'actionForward' and method 'clickForward'");
    target.actionForward = Utils.castView(view, R.id.action_forward, "field 'actionForward'", OptionLayout.class);
    actionForwardView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickForward();
      }
    });
    // The remaining lookups bind fields only, with no listeners, covering the scroll view,
    // coordinator layout, calendar views and the file list RecyclerView.
    target.nonLockingScrollView = Utils.findRequiredViewAsType(source, R.id.non_lock_sv, "field 'nonLockingScrollView'", NonLockingScrollView.class);
    target.coordinatorLayout = Utils.findRequiredViewAsType(source, R.id.coordinatorLayout, "field 'coordinatorLayout'", CoordinatorLayout.class);
    target.calendarTitleTv = Utils.findRequiredViewAsType(source, R.id.calendar_title_tv, "field 'calendarTitleTv'", TextView.class);
    target.calendarStartTimeTv = Utils.findRequiredViewAsType(source, R.id.start_time_tv, "field 'calendarStartTimeTv'", TextView.class);
    target.calendarDateTv = Utils.findRequiredViewAsType(source, R.id.date_tv, "field 'calendarDateTv'", TextView.class);
    target.calendarEndTimeTv = Utils.findRequiredViewAsType(source, R.id.end_time_tv, "field 'calendarEndTimeTv'", TextView.class);
    target.calendarTimeTv = Utils.findRequiredViewAsType(source, R.id.time_tv, "field 'calendarTimeTv'", TextView.class);
    target.calendarAddressTv = Utils.findRequiredViewAsType(source, R.id.address_tv, "field 'calendarAddressTv'", TextView.class);
    target.line = Utils.findRequiredView(source, R.id.line, "field 'line'");
    target.calendarAcceptTv = Utils.findRequiredViewAsType(source, R.id.accept_tv, "field 'calendarAcceptTv'", TextView.class);
    target.calendarUnSureTv = Utils.findRequiredViewAsType(source, R.id.un_sure_tv, "field 'calendarUnSureTv'", TextView.class);
    target.calendarRejectTv = Utils.findRequiredViewAsType(source, R.id.reject_tv, "field 'calendarRejectTv'", TextView.class);
    target.requestMethod = Utils.findRequiredViewAsType(source, R.id.request_method, "field 'requestMethod'", LinearLayout.class);
    target.calendarReplyTv = Utils.findRequiredViewAsType(source, R.id.reply_tv, "field 'calendarReplyTv'", TextView.class);
    target.calendarContent = Utils.findRequiredViewAsType(source, R.id.calendar_content_lin, "field 'calendarContent'", LinearLayout.class);
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.file_recycle_view, "field 'recyclerView'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    // Copied to a local first so the target's fields can still be cleared after this.target is
    // nulled.
    MessageViewActivity target = this.target;
    // Rejects a second unbind, since the first has already nulled every field.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Every field set by the constructor is reset to null so the activity holds no reference to
    // these views.
    target.toolbar = null;
    target.appbar = null;
    target.stateFlagged = null;
    target.senderAddress = null;
    target.actionHide = null;
    target.receiverAddress = null;
    target.ccAddress = null;
    target.date = null;
    target.attachment = null;
    target.sender = null;
    target.receiver = null;
    target.actionMore = null;
    target.title = null;
    target.labelCopy = null;
    target.simpleHeader = null;
    target.detailHeader = null;
    target.container = null;
    target.actionFlag = null;
    target.actionReply = null;
    target.actionReplyAll = null;
    target.actionForward = null;
    target.nonLockingScrollView = null;
    target.coordinatorLayout = null;
    target.calendarTitleTv = null;
    target.calendarStartTimeTv = null;
    target.calendarDateTv = null;
    target.calendarEndTimeTv = null;
    target.calendarTimeTv = null;
    target.calendarAddressTv = null;
    target.line = null;
    target.calendarAcceptTv = null;
    target.calendarUnSureTv = null;
    target.calendarRejectTv = null;
    target.requestMethod = null;
    target.calendarReplyTv = null;
    target.calendarContent = null;
    target.recyclerView = null;

    // Listeners are removed before the views are dropped, so a later click cannot call into the
    // unbound activity.
    actionHideView.setOnClickListener(null);
    actionHideView = null;
    actionMoreView.setOnClickListener(null);
    actionMoreView = null;
    actionFlagView.setOnClickListener(null);
    actionFlagView = null;
    actionReplyView.setOnClickListener(null);
    actionReplyView = null;
    actionReplyAllView.setOnClickListener(null);
    actionReplyAllView = null;
    actionForwardView.setOnClickListener(null);
    actionForwardView = null;
  }
}
