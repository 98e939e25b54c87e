package com.branoro.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;

/**
 * Soft keyboard helpers for screens with text input.
 */
public class ChatUtil {
    /** Default preferences key of the last measured keyboard height in pixels. */
    public static final String KEY_KEYBOARD_HEIGHT = "keyboard_height";

    private Activity activity;

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    /**
     * Watches the window's visible area and saves the keyboard height whenever a keyboard covers
     * more than a quarter of the screen.
     */
    public void calcKeyboardHeight() {
        final View root = activity.getWindow().getDecorView();
        root.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect visible = new Rect();
                root.getWindowVisibleDisplayFrame(visible);
                int screenHeight = root.getRootView().getHeight();
                int keyboardHeight = screenHeight - visible.bottom;
                if (keyboardHeight > screenHeight / 4) {
                    PreferenceManager.getDefaultSharedPreferences(root.getContext()).edit()
                            .putInt(KEY_KEYBOARD_HEIGHT, keyboardHeight).apply();
                }
            }
        });
    }

    public void hideKeyboard(Activity activity) {
        View focus = activity.getCurrentFocus();
        if (focus == null) {
            focus = activity.getWindow().getDecorView();
        }
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
        }
    }
}
