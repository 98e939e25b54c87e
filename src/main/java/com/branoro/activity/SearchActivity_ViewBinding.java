/*
 * Binds six SearchActivity view fields from the window's decor view, type-checking each one except
 * emptyLayout. unbind clears every field, and a second unbind throws IllegalStateException.
 */
package com.branoro.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.branoro.wrap.R;

public class SearchActivity_ViewBinding implements Unbinder {
    private SearchActivity target;

    @UiThread
    public SearchActivity_ViewBinding(SearchActivity target) {
        // Defaulting to the decor view searches the whole window hierarchy, not only the content
        // layout.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public SearchActivity_ViewBinding(SearchActivity target, View source) {
        // The ids come from three R classes, com.branoro.wrap.R, com.branoro.R and com.yonghui.zsyh.R,
        // and each must exist in the merged resources.
        this.target = target;

        // The unqualified R here is the imported com.branoro.wrap.R, which supplies backButton's
        // and cancelButton's ids.
        target.backButton = Utils.findRequiredViewAsType(source, R.id.actionbar_back_iv, "field 'backButton'", ImageView.class);
        // Throws if the view is missing or not an EditText; the quoted text names the field in
        // that error.
        target.searchTxt = Utils.findRequiredViewAsType(source, com.branoro.R.id.search, "field 'searchTxt'", EditText.class);
        target.cancelButton = Utils.findRequiredViewAsType(source, R.id.btn_cancel, "field 'cancelButton'", TextView.class);
        target.mRecyclerView = Utils.findRequiredViewAsType(source, com.yonghui.zsyh.R.id.recyclerView, "field 'mRecyclerView'", RecyclerView.class);
        target.emptyTxt = Utils.findRequiredViewAsType(source, com.branoro.R.id.empty_tv, "field 'emptyTxt'", TextView.class);
        // emptyLayout is looked up without a type check, so any View subclass is accepted for it.
        target.emptyLayout = Utils.findRequiredView(source, com.branoro.R.id.empty_layout, "field 'emptyLayout'");
    }

    @Override
    @CallSuper
    public void unbind() {
        SearchActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Clearing target first makes a repeated unbind fail at the check above.
        this.target = null;

        // Nulling the fields releases the views while the SearchActivity object itself may still
        // be referenced.
        target.backButton = null;
        target.searchTxt = null;
        target.cancelButton = null;
        target.mRecyclerView = null;
        target.emptyTxt = null;
        target.emptyLayout = null;
    }
}
