/*
 * Shows a bottom-anchored dialog of tappable text rows that is built entirely in code. A Builder
 * collects the title, button texts, icons, colours and listener, and build() hands the whole
 * Builder to a new sheet, which reads it while creating its dialog and again when it is dismissed.
 * The sheet keeps isCancel true until one of the other buttons is tapped, so onDismiss tells the
 * listener whether the sheet closed through a button or through cancel, back or an outside tap. A
 * sheet recreated by the system has no Builder and dismisses itself.
 */
package com.branoro.commonui.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * A bottom sheet of buttons: an optional title, the "other" buttons (with optional left icons)
 * and a cancel button. Built with createBuilder(ctx, fm)...build().show(); the listener hears the
 * picked button (index into the titles) and the dismissal (isCancel when no button was picked).
 */
public class ActionSheet extends DialogFragment {
    /**
     * Fragment tag used for every sheet shown through show().
     */
    private static final String TAG = "ActionSheet";
    /**
     * Opaque blue (ARGB) used for the cancel button, and for the other buttons unless
     * setOtherButtonTextColor replaces it.
     */
    private static final int DEFAULT_TEXT_COLOR = 0xFF1E6FD9;

    /**
     * Set only by Builder.build(), and kept neither in the fragment's arguments nor in its saved
     * state, so it is null after the system recreates the fragment.
     */
    private Builder builder;
    /**
     * Starts true and is cleared only by a tap on one of the other buttons; the cancel button,
     * back and an outside tap all leave it true.
     */
    private boolean isCancel = true;

    public static Builder createBuilder(Context context, FragmentManager fragmentManager) {
        return new Builder(context, fragmentManager);
    }

    /**
     * Does nothing without a Builder or once the FragmentManager has saved its state, because
     * committing the show then would throw IllegalStateException; in that case the sheet is simply
     * not shown.
     */
    public void show() {
        if (builder != null && !builder.fragmentManager.isStateSaved()) {
            show(builder.fragmentManager, TAG);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (builder == null) {
            // recreated by the system without its builder: nothing to show
            dismissAllowingStateLoss();
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Without a Builder a bare dialog is returned, since onCreate has already asked for the
        // sheet to be dismissed.
        if (builder == null) {
            return dialog;
        }
        setCancelable(true);
        dialog.setCanceledOnTouchOutside(builder.cancelableOnTouchOutside);
        dialog.setContentView(createContent(dialog.getContext()));
        Window window = dialog.getWindow();
        if (window != null) {
            // The transparent window background lets the 8dp gaps of the root layout show the
            // screen behind, so the white block of items and the white cancel button appear as
            // separate cards; gravity and layout pin the sheet full width to the bottom.
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        return dialog;
    }

    private View createContent(Context context) {
        // Example: at density 2 pad is 16px, and it is used for the root padding, the icon spacing
        // and the gap above the cancel button.
        float density = context.getResources().getDisplayMetrics().density;
        int pad = (int) (8 * density);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(pad, pad, pad, pad);

        LinearLayout items = new LinearLayout(context);
        items.setOrientation(LinearLayout.VERTICAL);
        items.setBackgroundColor(Color.WHITE);
        root.addView(items);
        // The title is a grey 13sp row inside the same white block, but it has no click listener
        // and does not count toward the button indices.
        if (!TextUtils.isEmpty(builder.title)) {
            TextView title = createButton(context, builder.title, 0xFF999999);
            title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
            items.addView(title);
        }
        for (int i = 0; i < builder.items.size(); i++) {
            // index counts only builder.items, so 0 is always the first other button whether or
            // not a title row is shown.
            final int index = i;
            final ActionItem item = builder.items.get(i);
            TextView button = createButton(context, item.title, builder.otherButtonTextColor);
            if (item.icon != 0) {
                button.setCompoundDrawablesWithIntrinsicBounds(item.icon, 0, 0, 0);
                button.setCompoundDrawablePadding(pad);
            }
            button.setOnClickListener(v -> {
                // Cleared before dismissing, so the onDismiss that follows reports a picked button
                // rather than a cancellation.
                isCancel = false;
                dismissAllowingStateLoss();
                if (builder.listener != null) {
                    builder.listener.onOtherButtonClick(this, index, item);
                }
            });
            items.addView(button);
        }
        // The cancel row sits outside the white items block, below a top margin of pad, and only
        // dismisses the sheet, leaving isCancel true.
        TextView cancel = createButton(context, builder.cancelButtonTitle, DEFAULT_TEXT_COLOR);
        cancel.setBackgroundColor(Color.WHITE);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.topMargin = pad;
        cancel.setLayoutParams(params);
        cancel.setOnClickListener(v -> dismissAllowingStateLoss());
        root.addView(cancel);
        return root;
    }

    /**
     * Each row is centred 16sp text with 14dp padding on every side, for example 28px at density
     * 2.
     */
    private static TextView createButton(Context context, CharSequence text, int color) {
        int pad = (int) (14 * context.getResources().getDisplayMetrics().density);
        TextView view = new TextView(context);
        view.setText(text);
        view.setTextColor(color);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        view.setGravity(Gravity.CENTER);
        view.setPadding(pad, pad, pad, pad);
        return view;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Runs on each dismissal of the dialog, including after a button tap, so a listener also
        // gets onDismiss (with false) when onOtherButtonClick was called.
        if (builder != null && builder.listener != null) {
            builder.listener.onDismiss(this, isCancel);
        }
    }

    public static class Builder {
        private final Context context;
        private final FragmentManager fragmentManager;
        private String title;
        private String cancelButtonTitle;
        private final List<ActionItem> items = new ArrayList<>();
        private int otherButtonTextColor = DEFAULT_TEXT_COLOR;
        private boolean cancelableOnTouchOutside = true;
        private ActionSheetListener listener;

        private Builder(Context context, FragmentManager fragmentManager) {
            this.context = context;
            this.fragmentManager = fragmentManager;
            // The cancel text is the platform's android.R.string.cancel until setCancelButtonTitle
            // replaces it.
            this.cancelButtonTitle = context.getString(android.R.string.cancel);
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setCancelButtonTitle(int titleRes) {
            this.cancelButtonTitle = context.getString(titleRes);
            return this;
        }

        public Builder setOtherButtonTitles(String... titles) {
            // Replaces any earlier buttons and resets every icon to 0, so setOtherButtonDrawables
            // must be called after this method.
            items.clear();
            for (String title : titles) {
                items.add(new ActionItem(title, 0));
            }
            return this;
        }

        /**
         * Icons for the buttons set by setOtherButtonTitles, in the same order.
         */
        public Builder setOtherButtonDrawables(List<Integer> drawables) {
            // Pairs icons with buttons by position up to the shorter list: three titles with two
            // drawables leave the third button without an icon, and any extra drawables are
            // ignored.
            for (int i = 0; i < items.size() && i < drawables.size(); i++) {
                items.set(i, new ActionItem(items.get(i).title, drawables.get(i)));
            }
            return this;
        }

        public Builder setOtherButtonTextColor(int color) {
            this.otherButtonTextColor = color;
            return this;
        }

        public Builder setCancelableOnTouchOutside(boolean cancelable) {
            this.cancelableOnTouchOutside = cancelable;
            return this;
        }

        public Builder setListener(ActionSheetListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * Each call creates a new sheet that shares this Builder, so setter calls made later also
         * change sheets that are already built but not yet shown.
         */
        public ActionSheet build() {
            ActionSheet sheet = new ActionSheet();
            sheet.builder = this;
            return sheet;
        }
    }

    /**
     * One button of the sheet: its text and icon (0 for none).
     */
    public static class ActionItem {
        /**
         * Items are immutable, which is why setOtherButtonDrawables replaces them instead of
         * changing them.
         */
        public final String title;
        public final int icon;

        public ActionItem(String title, int icon) {
            this.title = title;
            this.icon = icon;
        }
    }

    /**
     * Only onDismiss must be implemented. A tap reaches the three-argument form, which by default
     * calls the two-argument form, which does nothing, so a listener overrides whichever form it
     * needs.
     */
    public interface ActionSheetListener {
        void onDismiss(ActionSheet actionSheet, boolean isCancel);

        /** A button was tapped; by default handed to the two-argument form. */
        default void onOtherButtonClick(ActionSheet actionSheet, int index, ActionItem actionItem) {
            onOtherButtonClick(actionSheet, index);
        }

        /** The form of the listeners that need only the button's index. */
        default void onOtherButtonClick(ActionSheet actionSheet, int index) {
        }
    }
}
