/*
 * Connects the btn_mas_scan_login and btn_mas_scan_login_cancel buttons to ScanLoginActivity's
 * clickLogin and clickLoginCancel. It keeps both views so unbind can remove their listeners. A
 * second unbind throws IllegalStateException.
 */
package com.branoro.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.yonghui.zsyh.R;

public class ScanLoginActivity_ViewBinding implements Unbinder {
  private ScanLoginActivity target;

  private View viewLogin;

  private View viewLoginCancel;

  @UiThread
  public ScanLoginActivity_ViewBinding(ScanLoginActivity target) {
    // With no explicit source, both button ids are searched in the whole window hierarchy.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ScanLoginActivity_ViewBinding(final ScanLoginActivity target, View source) {
    this.target = target;

    View view;
    // Throws if the id is missing from the layout; the quoted text names the handler method in
    // that error.
    view = Utils.findRequiredView(source, R.id.btn_mas_scan_login, "method 'clickLogin'");
    viewLogin = view;
    // DebouncingOnClickListener ignores a further tap that arrives before clicks are re-enabled on
    // the main thread, so a double tap does not send two requests.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickLogin();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_mas_scan_login_cancel, "method 'clickLoginCancel'");
    viewLoginCancel = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickLoginCancel();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    // Clearing target first makes a second unbind fail here rather than hit the already-cleared
    // views.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    // Removing the listeners drops their reference to the activity held by the button views.
    viewLogin.setOnClickListener(null);
    viewLogin = null;
    viewLoginCancel.setOnClickListener(null);
    viewLoginCancel = null;
  }
}
