package com.branoro.luckymoney.bean;

import android.app.Activity;
import android.app.ProgressDialog;

/**
 * The red-packet screens' one loading dialog.
 */
public class DialogBean {
    private static final DialogBean instance = new DialogBean();

    private ProgressDialog dialog;

    public static DialogBean getInstance() {
        return instance;
    }

    /** Shows the loading dialog over activity, in place of one shown before. */
    public void showLoading(Activity activity) {
        hideLoading();
        if (!activity.isFinishing()) {
            dialog = ProgressDialog.show(activity, null, null, true, false);
        }
    }

    public void hideLoading() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog = null;
    }
}
