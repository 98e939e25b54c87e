/*
 * Assigns each @BindView field of SettingAboutActivity to the view with the matching id, and nulls
 * them all again in unbind. The one-argument constructor searches the window's decor view, and the
 * two-argument one searches any root it is given. Butter Knife's findRequired helpers throw when
 * an id is absent or the type does not match, so a bad layout fails here at bind time. A second
 * unbind call throws.
 */
package com.branoro.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.yonghui.zsyh.R;

public class SettingAboutActivity_ViewBinding implements Unbinder {
  private SettingAboutActivity target;

  @UiThread
  public SettingAboutActivity_ViewBinding(SettingAboutActivity target) {
    // The decor view holds everything set by setContentView, so binding has to run after it.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public SettingAboutActivity_ViewBinding(SettingAboutActivity target, View source) {
    this.target = target;

    // The AsType variants also cast, and the quoted field description appears in the error message
    // when a lookup fails.
    target.setting_about_current_version = Utils.findRequiredViewAsType(source, R.id.setting_about_current_version, "field 'setting_about_current_version'", TextView.class);
    target.chain_qrcode_right_arrow = Utils.findRequiredView(source, R.id.chain_qrcode_right_arrow, "field 'chain_qrcode_right_arrow'");
    target.setting_about_qrcode_layout = Utils.findRequiredView(source, R.id.setting_about_qrcode_layout, "field 'setting_about_qrcode_layout'");
    target.layout_chain_qrcode = Utils.findRequiredView(source, R.id.layout_chain_qrcode, "field 'layout_chain_qrcode'");
    target.img_chain_qrcode = Utils.findRequiredViewAsType(source, R.id.img_chain_qrcode, "field 'img_chain_qrcode'", ImageView.class);
    target.setting_about_version = Utils.findRequiredViewAsType(source, R.id.setting_about_version, "field 'setting_about_version'", TextView.class);
    target.setting_about_new_version_introduction_layout = Utils.findRequiredViewAsType(source, R.id.setting_about_new_version_introduction_layout, "field 'setting_about_new_version_introduction_layout'", LinearLayout.class);
    target.setting_about_feedback_layout = Utils.findRequiredViewAsType(source, R.id.setting_about_feedback_layout, "field 'setting_about_feedback_layout'", LinearLayout.class);
    target.about_logo = Utils.findRequiredViewAsType(source, R.id.about_logo, "field 'about_logo'", ImageView.class);
    target.setting_about_version_ll = Utils.findRequiredView(source, R.id.setting_about_version_ll, "field 'setting_about_version_ll'");
    target.setting_about_new_version_introduction = Utils.findRequiredView(source, R.id.setting_about_new_version_introduction, "field 'setting_about_new_version_introduction'");
    // This id is resolved through a different R class than the other ids here.
    target.actionbar_back = Utils.findRequiredView(source, com.branoro.R.id.actionbar_back, "field 'actionbar_back'");
    target.nav_policies = Utils.findRequiredView(source, R.id.nav_policies, "field 'nav_policies'");
  }

  @Override
  @CallSuper
  public void unbind() {
    SettingAboutActivity target = this.target;
    // A null target means unbind already ran.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the fields, so this binding no longer holds the activity.
    this.target = null;

    // After this, activity code that reads any of these fields gets null.
    target.setting_about_current_version = null;
    target.chain_qrcode_right_arrow = null;
    target.setting_about_qrcode_layout = null;
    target.layout_chain_qrcode = null;
    target.img_chain_qrcode = null;
    target.setting_about_version = null;
    target.setting_about_new_version_introduction_layout = null;
    target.setting_about_feedback_layout = null;
    target.about_logo = null;
    target.setting_about_version_ll = null;
    target.setting_about_new_version_introduction = null;
    target.actionbar_back = null;
    target.nav_policies = null;
  }
}
