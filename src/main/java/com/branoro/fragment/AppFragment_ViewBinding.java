/*
 * Butter Knife binding for AppFragment. The constructor finds each view in the inflated source by
 * resource id and assigns it to the fragment field of the same name, and unbind clears those same
 * fields. Utils.findRequiredViewAsType throws if an id is absent or the view has the wrong class,
 * so the layout must contain every id used here with the declared view type. The binding holds the
 * fragment reference until unbind, which may run only once.
 */
package com.branoro.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.AppBarLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.branoro.widget.banner.BannerViewOne;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.yonghui.zsyh.R;

public class AppFragment_ViewBinding implements Unbinder {
  private AppFragment target;

  @UiThread
  public AppFragment_ViewBinding(AppFragment target, View source) {
    // The reference is kept so that unbind can reach the same fragment and can tell when it has
    // already been called.
    this.target = target;

    // The quoted field description is used only in the exception message when the lookup fails.
    target.appBarLayout = Utils.findRequiredViewAsType(source, R.id.appbar_layout, "field 'appBarLayout'", AppBarLayout.class);
    target.bv_main = Utils.findRequiredViewAsType(source, R.id.bv_main, "field 'bv_main'", BannerViewOne.class);
    target.pullRefreshLayout = Utils.findRequiredViewAsType(source, R.id.pull_refresh_layout, "field 'pullRefreshLayout'", SmartRefreshLayout.class);
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recycle_view, "field 'mRecyclerView'", RecyclerView.class);
    target.ll_bv_guide = Utils.findRequiredViewAsType(source, R.id.ll_bv_guide, "field 'll_bv_guide'", LinearLayout.class);
    target.manageButton = Utils.findRequiredViewAsType(source, R.id.btn_add, "field 'manageButton'", TextView.class);
    // This id comes from the com.branoro.wrap resources, not the app R, so it must exist in the
    // inflated layout under that module's id.
    target.cancelBtn = Utils.findRequiredViewAsType(source, com.branoro.wrap.R.id.btn_cancel, "field 'cancelBtn'", TextView.class);
    target.appLayout = Utils.findRequiredViewAsType(source, R.id.fragment_app, "field 'appLayout'", LinearLayout.class);
    target.newsBanner = Utils.findRequiredViewAsType(source, R.id.yh_news_banner, "field 'newsBanner'", TextView.class);
    target.postBanner = Utils.findRequiredViewAsType(source, R.id.post_banner_tv, "field 'postBanner'", TextView.class);
    target.waitDoCount = Utils.findRequiredViewAsType(source, R.id.wait_do_count_tv, "field 'waitDoCount'", TextView.class);
    target.emailCount = Utils.findRequiredViewAsType(source, R.id.wait_read_emial_count, "field 'emailCount'", TextView.class);
    target.emailLayout = Utils.findRequiredViewAsType(source, R.id.wait_read_email_layout, "field 'emailLayout'", LinearLayout.class);
    target.waitDoLayout = Utils.findRequiredViewAsType(source, R.id.wait_do_layout, "field 'waitDoLayout'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    AppFragment target = this.target;
    // target was nulled by the first unbind, so a second call fails here and never touches the
    // fragment's fields again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Every field assigned in the constructor is nulled here, so the fragment no longer points at
    // views from a destroyed hierarchy.
    target.appBarLayout = null;
    target.bv_main = null;
    target.pullRefreshLayout = null;
    target.mRecyclerView = null;
    target.ll_bv_guide = null;
    target.manageButton = null;
    target.cancelBtn = null;
    target.appLayout = null;
    target.newsBanner = null;
    target.postBanner = null;
    target.waitDoCount = null;
    target.emailCount = null;
    target.emailLayout = null;
    target.waitDoLayout = null;
  }
}
