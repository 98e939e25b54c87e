/*
 * Connects a VCardActivity to the views in its layout and wires their clicks to the activity's
 * handler methods. The constructor looks up each view by id, casts it to the field's type and
 * stores it in the activity; for clickable views it also keeps the found view in a private field
 * here and attaches a debouncing listener that calls the matching method. unbind reverses this by
 * clearing every activity field and then removing each stored listener, and it may run only once
 * per binding. Ids come from two resource classes, the app's R and com.branoro.wrap.R.
 */
package com.branoro.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.widget.NestedScrollView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.yonghui.zsyh.R;

public class VCardActivity_ViewBinding implements Unbinder {
  /**
   * The bound activity; cleared in unbind, which uses its null state to detect a second call.
   */
  private VCardActivity target;

  /**
   * Views that carry click listeners are held here so unbind can detach the listeners after the
   * activity fields have been nulled.
   */
  private View actionMoreView;
  private View imgRightArrowView;
  private View viewBackView;
  private View tvStartChatView;
  private View addOrDelView;
  private View mobileCallView;
  private View emailIvView;
  private View phoneCallView;
  private View phoneNoCallView;
  private View workNoCallView;

  /**
   * Binds against the window's decor view, so the activity's content view must already be set
   * before this runs.
   */
  @UiThread
  public VCardActivity_ViewBinding(VCardActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  /**
   * source is the root searched for every id, so the binding works with any hierarchy that
   * contains all the required ids, not only the activity window.
   */
  @UiThread
  public VCardActivity_ViewBinding(final VCardActivity target, View source) {
    this.target = target;

    // Reused for each clickable view: found once, cast into the activity field, saved in a local
    // field, then given its listener.
    View view;
    // findRequiredViewAsType throws, naming the quoted field, when the id is absent from source or
    // the view is not of the requested class, so a layout change that drops or retypes any of
    // these views fails at bind time.
    target.navHeadImg = Utils.findRequiredViewAsType(source, R.id.nav_head_img, "field 'navHeadImg'", ImageView.class);
    target.navName = Utils.findRequiredViewAsType(source, R.id.nav_name, "field 'navName'", TextView.class);
    target.employee = Utils.findRequiredViewAsType(source, R.id.employee, "field 'employee'", TextView.class);
    target.account = Utils.findRequiredViewAsType(source, R.id.account, "field 'account'", TextView.class);
    target.navSex = Utils.findRequiredViewAsType(source, R.id.nav_sex, "field 'navSex'", ImageView.class);
    target.navSignature = Utils.findRequiredViewAsType(source, R.id.nav_signature, "field 'navSignature'", TextView.class);
    target.navQrCode = Utils.findRequiredViewAsType(source, R.id.nav_qr_code, "field 'navQrCode'", ImageView.class);
    // This id comes from com.branoro.wrap.R, not the app's R. It must still exist in the same view
    // hierarchy.
    view = Utils.findRequiredView(source, com.branoro.wrap.R.id.action_more, "field 'actionMore' and method 'clickActionMore'");
    target.actionMore = Utils.castView(view, com.branoro.wrap.R.id.action_more, "field 'actionMore'", ImageView.class);
    actionMoreView = view;
    // DebouncingOnClickListener suppresses clicks that arrive before the previous click has been
    // handled, so a fast double tap runs clickActionMore once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickActionMore();
      }
    });
    // Tapping the right arrow, not the QR image, calls clickQrCode; navQrCode above has no
    // listener.
    view = Utils.findRequiredView(source, com.branoro.wrap.R.id.img_right_arrow, "field 'imgRightArrow' and method 'clickQrCode'");
    target.imgRightArrow = Utils.castView(view, com.branoro.wrap.R.id.img_right_arrow, "field 'imgRightArrow'", ImageView.class);
    imgRightArrowView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickQrCode();
      }
    });
    // viewBack is kept as a plain View, so no cast is done and any view class is accepted at this
    // id.
    view = Utils.findRequiredView(source, R.id.view_back, "field 'viewBack' and method 'clickBack'");
    target.viewBack = view;
    viewBackView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickBack();
      }
    });
    // These text fields only display values; only views bound together with a listener react to
    // taps.
    target.department = Utils.findRequiredViewAsType(source, R.id.department, "field 'department'", TextView.class);
    target.phone = Utils.findRequiredViewAsType(source, R.id.phone, "field 'phone'", TextView.class);
    target.mobile = Utils.findRequiredViewAsType(source, R.id.mobile, "field 'mobile'", TextView.class);
    target.email = Utils.findRequiredViewAsType(source, R.id.email, "field 'email'", TextView.class);
    // Bound as plain View with no type check, so the layout may use any view class for these
    // containers.
    target.containerEmployee = Utils.findRequiredView(source, R.id.container_employee, "field 'containerEmployee'");
    // tvAddOrDel holds the label, while the clickable element is the separate addOrDel view bound
    // further down.
    target.tvAddOrDel = Utils.findRequiredViewAsType(source, R.id.tv_add_or_del, "field 'tvAddOrDel'", TextView.class);
    target.containerJobPosition = Utils.findRequiredView(source, R.id.container_job_position, "field 'containerJobPosition'");
    // tvStartChat is the element that triggers clickSendMessage; startChat below is bound without
    // a listener.
    view = Utils.findRequiredView(source, R.id.tv_start_chat, "field 'tvStartChat' and method 'clickSendMessage'");
    target.tvStartChat = Utils.castView(view, R.id.tv_start_chat, "field 'tvStartChat'", TextView.class);
    tvStartChatView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickSendMessage();
      }
    });
    target.startChat = Utils.findRequiredView(source, R.id.start_chat, "field 'startChat'");
    // addOrDel is both the activity field and the click target for clickAddFriend, bound as a
    // plain View.
    view = Utils.findRequiredView(source, R.id.add_or_del, "field 'addOrDel' and method 'clickAddFriend'");
    target.addOrDel = view;
    addOrDelView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickAddFriend();
      }
    });
    // Each contact icon has its own handler: mobile calls clickMobileCall, email calls sendEmail
    // and phone calls clickPhoneCall.
    view = Utils.findRequiredView(source, R.id.mobile_call, "field 'mobileCall' and method 'clickMobileCall'");
    target.mobileCall = Utils.castView(view, R.id.mobile_call, "field 'mobileCall'", ImageView.class);
    mobileCallView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickMobileCall();
      }
    });
    view = Utils.findRequiredView(source, R.id.email_iv, "field 'emailIv' and method 'sendEmail'");
    target.emailIv = Utils.castView(view, R.id.email_iv, "field 'emailIv'", ImageView.class);
    emailIvView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.sendEmail();
      }
    });
    view = Utils.findRequiredView(source, R.id.phone_call, "field 'phoneCall' and method 'clickPhoneCall'");
    target.phoneCall = Utils.castView(view, R.id.phone_call, "field 'phoneCall'", ImageView.class);
    phoneCallView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickPhoneCall();
      }
    });
    // mideaCornetCall is bound without a click listener, unlike the neighbouring call icons.
    target.mideaCornetCall = Utils.findRequiredViewAsType(source, R.id.midea_cornet_call, "field 'mideaCornetCall'", ImageView.class);
    // phoneNoCall and workNoCall share clickCall; the tapped view is passed through so the handler
    // can tell the two apart, for example by id.
    view = Utils.findRequiredView(source, R.id.phone_no_call, "field 'phoneNoCall' and method 'clickCall'");
    target.phoneNoCall = Utils.castView(view, R.id.phone_no_call, "field 'phoneNoCall'", ImageView.class);
    phoneNoCallView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickCall(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.work_no_call, "field 'workNoCall' and method 'clickCall'");
    target.workNoCall = Utils.castView(view, R.id.work_no_call, "field 'workNoCall'", ImageView.class);
    workNoCallView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickCall(p0);
      }
    });
    // Value texts shown next to the call icons and in the remaining info rows.
    target.phoneNo = Utils.findRequiredViewAsType(source, R.id.phone_no, "field 'phoneNo'", TextView.class);
    target.workNo = Utils.findRequiredViewAsType(source, R.id.work_no, "field 'workNo'", TextView.class);
    target.workAddress = Utils.findRequiredViewAsType(source, R.id.work_address, "field 'workAddress'", TextView.class);
    target.jobPosition = Utils.findRequiredViewAsType(source, R.id.job_position, "field 'jobPosition'", TextView.class);
    // Row and layout containers bound as plain View; with no cast, any view class works for them.
    target.imgModifyMyHead = Utils.findRequiredView(source, R.id.img_modify_my_head, "field 'imgModifyMyHead'");
    target.viewMobile = Utils.findRequiredView(source, R.id.view_mobile, "field 'viewMobile'");
    target.viewEmail = Utils.findRequiredView(source, R.id.view_email, "field 'viewEmail'");
    target.viewTelephone = Utils.findRequiredView(source, R.id.view_telephone, "field 'viewTelephone'");
    target.viewPhoneNo = Utils.findRequiredView(source, R.id.view_phone_no, "field 'viewPhoneNo'");
    target.viewWorkNo = Utils.findRequiredView(source, R.id.view_work_no, "field 'viewWorkNo'");
    target.viewWorkAddress = Utils.findRequiredView(source, R.id.view_work_address, "field 'viewWorkAddress'");
    target.vitaeLayout = Utils.findRequiredView(source, R.id.vitae_ll, "field 'vitaeLayout'");
    target.accountLayout = Utils.findRequiredView(source, R.id.account_ll, "field 'accountLayout'");
    target.vcardExtLayout = Utils.findRequiredView(source, R.id.ll_vcard_ext, "field 'vcardExtLayout'");
    target.majorLayout = Utils.findRequiredView(source, R.id.major_layout, "field 'majorLayout'");
    // mainLayout must be a NestedScrollView at the wrap resource id; a different class there
    // throws during binding.
    target.mainLayout = Utils.findRequiredViewAsType(source, com.branoro.wrap.R.id.main_layout, "field 'mainLayout'", NestedScrollView.class);
    target.remarksContainer = Utils.findRequiredView(source, R.id.vcard_remarks_container, "field 'remarksContainer'");
    target.remarksText = Utils.findRequiredViewAsType(source, R.id.text_vcard_remarks, "field 'remarksText'", TextView.class);
    target.remarksEditIcon = Utils.findRequiredViewAsType(source, R.id.img_vcard_remarks, "field 'remarksEditIcon'", ImageView.class);
    // vcardWaterMark is the only FrameLayout-typed binding, so the layout must place a FrameLayout
    // or subclass at that id.
    target.vcardWaterMark = Utils.findRequiredViewAsType(source, R.id.vcard_water_mark, "field 'vcardWaterMark'", FrameLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    VCardActivity target = this.target;
    // A second call finds target already null and throws, so callers must unbind exactly once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target first is what lets the check above detect repeat calls.
    this.target = null;

    // Drops the activity's references to its views; using any of these fields after unbind gives a
    // NullPointerException.
    target.navHeadImg = null;
    target.navName = null;
    target.employee = null;
    target.account = null;
    target.navSex = null;
    target.navSignature = null;
    target.navQrCode = null;
    target.actionMore = null;
    target.imgRightArrow = null;
    target.viewBack = null;
    target.department = null;
    target.phone = null;
    target.mobile = null;
    target.email = null;
    target.containerEmployee = null;
    target.tvAddOrDel = null;
    target.containerJobPosition = null;
    target.tvStartChat = null;
    target.startChat = null;
    target.addOrDel = null;
    target.mobileCall = null;
    target.emailIv = null;
    target.phoneCall = null;
    target.mideaCornetCall = null;
    target.phoneNoCall = null;
    target.workNoCall = null;
    target.phoneNo = null;
    target.workNo = null;
    target.workAddress = null;
    target.jobPosition = null;
    target.imgModifyMyHead = null;
    target.viewMobile = null;
    target.viewEmail = null;
    target.viewTelephone = null;
    target.viewPhoneNo = null;
    target.viewWorkNo = null;
    target.viewWorkAddress = null;
    target.vitaeLayout = null;
    target.accountLayout = null;
    target.vcardExtLayout = null;
    target.majorLayout = null;
    target.mainLayout = null;
    target.remarksContainer = null;
    target.remarksText = null;
    target.remarksEditIcon = null;
    target.vcardWaterMark = null;

    // Each listener captures target, so removing the listeners stops the views from keeping the
    // activity reachable.
    actionMoreView.setOnClickListener(null);
    actionMoreView = null;
    imgRightArrowView.setOnClickListener(null);
    imgRightArrowView = null;
    viewBackView.setOnClickListener(null);
    viewBackView = null;
    tvStartChatView.setOnClickListener(null);
    tvStartChatView = null;
    addOrDelView.setOnClickListener(null);
    addOrDelView = null;
    mobileCallView.setOnClickListener(null);
    mobileCallView = null;
    emailIvView.setOnClickListener(null);
    emailIvView = null;
    phoneCallView.setOnClickListener(null);
    phoneCallView = null;
    phoneNoCallView.setOnClickListener(null);
    phoneNoCallView = null;
    workNoCallView.setOnClickListener(null);
    workNoCallView = null;
  }
}
