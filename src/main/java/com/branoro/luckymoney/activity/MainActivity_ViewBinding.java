/*
 * Connects MainActivity's layout to the activity. The constructor finds each required view under
 * the source view, casts the leader button into its field, and attaches debounced listeners that
 * call the matching click method on the activity, nine in all. It then loads the two action-sheet
 * titles from resources. Each listener-bearing view is also stored here so unbind() can later
 * detach the listeners and release the activity; unbind() is allowed once.
 */
package com.branoro.luckymoney.activity;

import android.content.Context;
import android.content.res.Resources;
import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.branoro.luckymoney.R;

public class MainActivity_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind(), which marks the binding as released.
   */
  private MainActivity target;

  private View leaderButtonView;

  private View backView;

  private View myLuckymoneyView;

  private View fightluckView;

  private View commonView;

  private View directionalView;

  private View directionalIntroductionView;

  private View mySendView;

  private View myReceiveView;

  @UiThread
  public MainActivity_ViewBinding(MainActivity target) {
    // Searches the window's decor view, so setContentView must already have run.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public MainActivity_ViewBinding(final MainActivity target, View source) {
    this.target = target;

    View view;
    // The leader button is the only view stored on the activity; the description names both the
    // field and the handler, so an error for a missing view reports each of them.
    view = Utils.findRequiredView(source, R.id.lm_main_button_leader, "field 'lm_main_button_leader' and method 'clickLeader'");
    target.lm_main_button_leader = Utils.castView(view, R.id.lm_main_button_leader, "field 'lm_main_button_leader'", Button.class);
    leaderButtonView = view;
    // Debouncing ignores taps that land before the listener re-enables itself, so a quick double
    // tap on the leader button normally starts CreateActivity once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickLeader();
      }
    });
    // Views bound only for clicks have no field on the activity; the private fields here are their
    // only references, used by unbind().
    view = Utils.findRequiredView(source, R.id.lm_main_back, "method 'clickBack'");
    backView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickBack();
      }
    });
    view = Utils.findRequiredView(source, R.id.lm_main_my_luckymoney, "method 'clickMy'");
    myLuckymoneyView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickMy();
      }
    });
    view = Utils.findRequiredView(source, R.id.lm_main_button_fightluck, "method 'clickFight'");
    fightluckView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickFight();
      }
    });
    view = Utils.findRequiredView(source, R.id.lm_main_button_common, "method 'clickCommon'");
    commonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickCommon();
      }
    });
    view = Utils.findRequiredView(source, R.id.lm_main_button_directional, "method 'clickDir'");
    directionalView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickDir();
      }
    });
    view = Utils.findRequiredView(source, R.id.lm_main_directional_luckymoney_introduction, "method 'clickDirIntroduction'");
    directionalIntroductionView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickDirIntroduction();
      }
    });
    view = Utils.findRequiredView(source, R.id.lm_main_my_send_luckymoney, "method 'clickMySend'");
    mySendView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickMySend();
      }
    });
    view = Utils.findRequiredView(source, R.id.lm_main_my_received_luckymoney, "method 'clickMyReceive'");
    myReceiveView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickMyReceive();
      }
    });

    // Overwrites the activity's two title fields through the source view's context; unbind() does
    // not clear them.
    Context context = source.getContext();
    Resources res = context.getResources();
    target.lm_my_send_luckymoney = res.getString(R.string.lm_my_send_luckymoney);
    target.lm_my_received_luckymoney = res.getString(R.string.lm_my_received_luckymoney);
  }

  @Override
  @CallSuper
  public void unbind() {
    MainActivity target = this.target;
    // A second unbind() throws here rather than dereferencing the view fields that the first call
    // set to null below.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.lm_main_button_leader = null;

    // Detaching each listener drops its reference to the activity.
    leaderButtonView.setOnClickListener(null);
    leaderButtonView = null;
    backView.setOnClickListener(null);
    backView = null;
    myLuckymoneyView.setOnClickListener(null);
    myLuckymoneyView = null;
    fightluckView.setOnClickListener(null);
    fightluckView = null;
    commonView.setOnClickListener(null);
    commonView = null;
    directionalView.setOnClickListener(null);
    directionalView = null;
    directionalIntroductionView.setOnClickListener(null);
    directionalIntroductionView = null;
    mySendView.setOnClickListener(null);
    mySendView = null;
    myReceiveView.setOnClickListener(null);
    myReceiveView = null;
  }
}
