package com.branoro.commonui.util;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.branoro.commonui.widget.RadialProgressWidget;

/**
 * Builds the app's small dialogs. They come back not yet shown, so callers can set them up
 * (cancelable, listeners) before show().
 */
public class DialogUtil {

    /**
     * A loading dialog: a spinner, and a message view (id android.R.id.message) that is hidden
     * until it is given text.
     */
    public static Dialog showDialog(Context context) {
        Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        int padding = ScreenUtil.dip2px(context, 20);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.setGravity(Gravity.CENTER_VERTICAL);
        layout.setPadding(padding, padding, padding, padding);
        layout.addView(new ProgressBar(context));
        TextView message = new TextView(context);
        message.setId(android.R.id.message);
        message.setPadding(padding, 0, 0, 0);
        message.setVisibility(View.GONE);
        layout.addView(message);
        dialog.setContentView(layout);
        return dialog;
    }

    /**
     * A download progress dialog for the given version: the version as its title and a
     * RadialProgressWidget with the id radial_view.
     */
    public static Dialog showRadialProgressDialog(Context context, String version) {
        Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        int padding = ScreenUtil.dip2px(context, 20);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER_HORIZONTAL);
        layout.setPadding(padding, padding, padding, padding);
        TextView title = new TextView(context);
        title.setText(version);
        title.setGravity(Gravity.CENTER);
        layout.addView(title);
        RadialProgressWidget progress = new RadialProgressWidget(context);
        progress.setId(com.branoro.R.id.radial_view);
        int size = ScreenUtil.dip2px(context, 100);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(size, size);
        lp.topMargin = padding;
        layout.addView(progress, lp);
        dialog.setContentView(layout);
        return dialog;
    }
}
