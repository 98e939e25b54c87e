/*
 * Connects MeFragment2's six annotated view fields to the inflated layout and clears them again.
 * The constructor does all lookups at bind time, so a missing id or a view of the wrong class
 * fails then rather than on first use. unbind nulls the fields and may be called only once.
 */
package com.branoro.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.yonghui.zsyh.R;

public class MeFragment2_ViewBinding implements Unbinder {
  /**
   * Set by the constructor and cleared by unbind; a null value marks the bindings as already
   * released.
   */
  private MeFragment2 target;

  @UiThread
  public MeFragment2_ViewBinding(MeFragment2 target, View source) {
    this.target = target;

    // findRequiredViewAsType throws if the id is absent from source or the view is not of the
    // given class, and the quoted field name goes into that error message.
    target.navHeadImg = Utils.findRequiredViewAsType(source, R.id.nav_head_img, "field 'navHeadImg'", ImageView.class);
    target.navName = Utils.findRequiredViewAsType(source, R.id.nav_name, "field 'navName'", TextView.class);
    target.navSignature = Utils.findRequiredViewAsType(source, R.id.nav_signature, "field 'navSignature'", TextView.class);
    target.navSex = Utils.findRequiredViewAsType(source, R.id.nav_sex, "field 'navSex'", ImageView.class);
    // Looked up without a type check because the field is a plain View.
    target.qrCode = Utils.findRequiredView(source, R.id.nav_qr_code, "field 'qrCode'");
    target.meFragmentList = Utils.findRequiredViewAsType(source, R.id.me_fragment_list, "field 'meFragmentList'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MeFragment2 target = this.target;
    // A second unbind call reaches this check and throws instead of clearing the fields twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.navHeadImg = null;
    target.navName = null;
    target.navSignature = null;
    target.navSex = null;
    target.qrCode = null;
    target.meFragmentList = null;
  }
}
