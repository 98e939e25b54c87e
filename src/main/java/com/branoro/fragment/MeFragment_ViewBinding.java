/*
 * Binds twelve view fields of MeFragment to ids in the given root view and releases them in
 * unbind. Six lookups check the view class and six return a plain View, and any missing id throws
 * at construction. After unbind, the target reference is gone, and a repeat call throws
 * IllegalStateException.
 */
package com.branoro.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.yonghui.zsyh.R;

public class MeFragment_ViewBinding implements Unbinder {
  /**
   * Non-null from construction until the first unbind; unbind reads this field to detect a repeat
   * call.
   */
  private MeFragment target;

  @UiThread
  public MeFragment_ViewBinding(MeFragment target, View source) {
    this.target = target;

    // The first six lookups cast to ImageView, TextView or ScrollView and throw if the view found
    // is of another class.
    target.navHeadImg = Utils.findRequiredViewAsType(source, R.id.nav_head_img, "field 'navHeadImg'", ImageView.class);
    target.navName = Utils.findRequiredViewAsType(source, R.id.nav_name, "field 'navName'", TextView.class);
    target.navSignature = Utils.findRequiredViewAsType(source, R.id.nav_signature, "field 'navSignature'", TextView.class);
    target.mcEmailCount = Utils.findRequiredViewAsType(source, R.id.mc_email_count, "field 'mcEmailCount'", TextView.class);
    target.scrollView = Utils.findRequiredViewAsType(source, R.id.scroll_view, "field 'scrollView'", ScrollView.class);
    target.navSex = Utils.findRequiredViewAsType(source, R.id.nav_sex, "field 'navSex'", ImageView.class);
    // The remaining lookups, from here down, fetch plain Views that only need to exist, so no cast
    // check applies.
    target.walletLayout = Utils.findRequiredView(source, R.id.wallet_layout, "field 'walletLayout'");
    target.favLayout = Utils.findRequiredView(source, R.id.fav_layout, "field 'favLayout'");
    target.navMyEmail = Utils.findRequiredView(source, R.id.nav_my_email, "field 'navMyEmail'");
    target.navFeedBack = Utils.findRequiredView(source, R.id.nav_feedback, "field 'navFeedBack'");
    target.qrCode = Utils.findRequiredView(source, R.id.nav_qr_code, "field 'qrCode'");
    target.netDiskContainer = Utils.findRequiredView(source, R.id.me_netdisk_layout, "field 'netDiskContainer'");
  }

  @Override
  @CallSuper
  public void unbind() {
    MeFragment target = this.target;
    // Guards against double release: the first unbind nulls target here, so a second call finds
    // null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clearing every field lets MeFragment drop its view references once unbound; reading any of
    // them after this point yields null.
    target.navHeadImg = null;
    target.navName = null;
    target.navSignature = null;
    target.mcEmailCount = null;
    target.scrollView = null;
    target.navSex = null;
    target.walletLayout = null;
    target.favLayout = null;
    target.navMyEmail = null;
    target.navFeedBack = null;
    target.qrCode = null;
    target.netDiskContainer = null;
  }
}
