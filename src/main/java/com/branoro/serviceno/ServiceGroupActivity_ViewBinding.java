/*
 * Binds the activity's four annotated views from a root view and loads its three annotated strings
 * from resources. The one-argument constructor uses the activity's decor view as that root. unbind
 * clears only the view fields and can succeed once: after it, target is null and a second call
 * throws.
 */
package com.branoro.serviceno;

import android.content.Context;
import android.content.res.Resources;
import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.branoro.serviceno.widget.PullToRefreshExpandableStickyListHeadersListView;
import com.branoro.serviceno.widget.Sidebar;

public class ServiceGroupActivity_ViewBinding implements Unbinder {
  private ServiceGroupActivity target;

  @UiThread
  public ServiceGroupActivity_ViewBinding(ServiceGroupActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ServiceGroupActivity_ViewBinding(ServiceGroupActivity target, View source) {
    this.target = target;

    // findRequiredView fails when the id is absent from the source view, naming the field in its
    // message.
    target.pullToRefreshListView = Utils.findRequiredViewAsType(source, R.id.pullToRefreshListView, "field 'pullToRefreshListView'", PullToRefreshExpandableStickyListHeadersListView.class);
    target.empty_layout = Utils.findRequiredView(source, R.id.empty_layout, "field 'empty_layout'");
    target.sidebar = Utils.findRequiredViewAsType(source, R.id.sidebar, "field 'sidebar'", Sidebar.class);
    target.dialog_tv = Utils.findRequiredViewAsType(source, R.id.dialog_tv, "field 'dialog_tv'", TextView.class);
    Context context = source.getContext();
    Resources res = context.getResources();
    // The strings are read from the source view's context resources and are left in place by
    // unbind.
    target.service_group_footer = res.getString(R.string.service_group_footer);
    target.message_unsubscribe = res.getString(R.string.message_unsubscribe);
    target.service_list = res.getString(R.string.service_list);
  }

  @Override
  @CallSuper
  public void unbind() {
    ServiceGroupActivity target = this.target;
    // A null target means unbind already ran.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.pullToRefreshListView = null;
    target.empty_layout = null;
    target.sidebar = null;
    target.dialog_tv = null;
  }
}
