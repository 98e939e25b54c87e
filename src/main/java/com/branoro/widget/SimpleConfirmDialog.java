package com.branoro.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Window;
import android.widget.ViewSwitcher;

import com.yonghui.zsyh.R;

/**
 * A small dialog with two faces in a ViewSwitcher: child 0 is the loading face (spinner and
 * message), child 1 the confirm face (message and OK button, which dismisses).
 */
public class SimpleConfirmDialog extends Dialog {
    private ViewSwitcher mViewSwitcher;

    public SimpleConfirmDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_simple_confirm);
        mViewSwitcher = findViewById(R.id.simple_confirm_switcher);
        findViewById(R.id.simple_confirm_ok).setOnClickListener(v -> dismiss());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getWindow() != null) {
            getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        }
    }

    public ViewSwitcher getmViewSwitcher() {
        return mViewSwitcher;
    }
}
