/*
 * Connects UnPackActivity's panels, images and texts to its fields, links its seven tap handlers
 * to their views, and reads lm_luckymoney from resources. unpack_main_layout is both a field and a
 * click target, so it is stored twice; every other clicked view is kept only in a private field
 * for unbind. unbind clears the thirteen view fields and detaches all seven listeners, and it
 * throws if the bindings were already cleared.
 */
package com.branoro.luckymoney.activity;

import android.content.Context;
import android.content.res.Resources;
import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.branoro.luckymoney.R;

public class UnPackActivity_ViewBinding implements Unbinder {
  /**
   * Non-null from construction until unbind, whose null check relies on it to detect a second
   * call.
   */
  private UnPackActivity target;

  /**
   * Each of these seven fields holds one clicked view so unbind can remove its listener.
   */
  private View unpackMainLayoutView2131427659;

  private View unpackCloseView2131427658;

  private View packCloseView2131427540;

  private View overdueCloseView2131427535;

  private View unpackStickerView2131427665;

  private View unpackReadView2131427664;

  private View packReadView2131427544;

  @UiThread
  public UnPackActivity_ViewBinding(UnPackActivity target) {
    // Uses the decor view as the lookup root, so every id must be present in the activity's
    // window.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public UnPackActivity_ViewBinding(final UnPackActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws with the quoted description if the id is missing; the description
    // names both the field and the handler that need it.
    view = Utils.findRequiredView(source, R.id.unpack_main_layout, "field 'unpack_main_layout' and method 'clickClose4'");
    target.unpack_main_layout = view;
    unpackMainLayoutView2131427659 = view;
    // Taps on the background layout call clickClose4, and the debounced listener drops rapid
    // repeat taps.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickClose4();
      }
    });
    target.unpack_layout = Utils.findRequiredView(source, R.id.unpack_layout, "field 'unpack_layout'");
    target.overdue_layout = Utils.findRequiredView(source, R.id.overdue_layout, "field 'overdue_layout'");
    target.unpack_who = Utils.findRequiredViewAsType(source, R.id.unpack_who, "field 'unpack_who'", ImageView.class);
    target.unpack_name = Utils.findRequiredViewAsType(source, R.id.unpack_name, "field 'unpack_name'", TextView.class);
    target.unpack_type = Utils.findRequiredViewAsType(source, R.id.unpack_type, "field 'unpack_type'", ImageView.class);
    target.unpack_greeting = Utils.findRequiredViewAsType(source, R.id.unpack_greeting, "field 'unpack_greeting'", TextView.class);
    target.pack_layout = Utils.findRequiredView(source, R.id.pack_layout, "field 'pack_layout'");
    target.pack_who = Utils.findRequiredViewAsType(source, R.id.pack_who, "field 'pack_who'", ImageView.class);
    target.overdue_who = Utils.findRequiredViewAsType(source, R.id.overdue_who, "field 'overdue_who'", ImageView.class);
    target.pack_name = Utils.findRequiredViewAsType(source, R.id.pack_name, "field 'pack_name'", TextView.class);
    target.overdue_name = Utils.findRequiredViewAsType(source, R.id.overdue_name, "field 'overdue_name'", TextView.class);
    target.pack_message = Utils.findRequiredViewAsType(source, R.id.pack_message, "field 'pack_message'", TextView.class);
    // Close buttons are looked up only for their listeners; the activity has no field for them.
    view = Utils.findRequiredView(source, R.id.unpack_close, "method 'clickClose1'");
    unpackCloseView2131427658 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickClose1();
      }
    });
    view = Utils.findRequiredView(source, R.id.pack_close, "method 'clickClose2'");
    packCloseView2131427540 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickClose2();
      }
    });
    view = Utils.findRequiredView(source, R.id.overdue_close, "method 'clickClose3'");
    overdueCloseView2131427535 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickClose3();
      }
    });
    // The sticker is the one binding whose handler sends a network request, through clickSticker
    // and handleSplitRedEnvelope.
    view = Utils.findRequiredView(source, R.id.unpack_sticker, "method 'clickSticker'");
    unpackStickerView2131427665 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickSticker();
      }
    });
    // Both read buttons open ShowActivity through their separate handlers.
    view = Utils.findRequiredView(source, R.id.unpack_read, "method 'clickUnPackRead'");
    unpackReadView2131427664 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickUnPackRead();
      }
    });
    view = Utils.findRequiredView(source, R.id.pack_read, "method 'clickPackRead'");
    packReadView2131427544 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickPackRead();
      }
    });
    Context context = source.getContext();
    Resources res = context.getResources();
    // Loaded once here; unbind leaves this string in place.
    target.lm_luckymoney = res.getString(R.string.lm_luckymoney);
  }

  @Override
  @CallSuper
  public void unbind() {
    UnPackActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target first makes any later unbind throw before it touches the views again.
    this.target = null;

    target.unpack_main_layout = null;
    target.unpack_layout = null;
    target.overdue_layout = null;
    target.unpack_who = null;
    target.unpack_name = null;
    target.unpack_type = null;
    target.unpack_greeting = null;
    target.pack_layout = null;
    target.pack_who = null;
    target.overdue_who = null;
    target.pack_name = null;
    target.overdue_name = null;
    target.pack_message = null;

    // Removing each listener drops its anonymous class's reference to the activity, so these views
    // no longer call into it.
    unpackMainLayoutView2131427659.setOnClickListener(null);
    unpackMainLayoutView2131427659 = null;
    unpackCloseView2131427658.setOnClickListener(null);
    unpackCloseView2131427658 = null;
    packCloseView2131427540.setOnClickListener(null);
    packCloseView2131427540 = null;
    overdueCloseView2131427535.setOnClickListener(null);
    overdueCloseView2131427535 = null;
    unpackStickerView2131427665.setOnClickListener(null);
    unpackStickerView2131427665 = null;
    unpackReadView2131427664.setOnClickListener(null);
    unpackReadView2131427664 = null;
    packReadView2131427544.setOnClickListener(null);
    packReadView2131427544 = null;
  }
}
