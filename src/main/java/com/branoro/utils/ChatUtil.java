package com.branoro.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;

/**
 * Soft keyboard helpers for screens with text input; reading a text file for display.
 */
public class ChatUtil {

    /** The text of a file read by displayText, or the failure to read it. */
    public interface TxtCallback {
        void onResult(String text);

        void onError();
    }

    /**
     * Reads the text file at path on a worker thread (UTF-8, else GBK when it is not valid UTF-8) and hands the text
     * to the callback on the main thread; a preview gets only the first PREVIEW_LENGTH characters.
     */
    public static void displayText(final String path, final TxtCallback callback, final boolean preview) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String text = null;
                try {
                    byte[] bytes = readAll(new java.io.File(path));
                    try {
                        text = java.nio.charset.StandardCharsets.UTF_8.newDecoder()
                                .decode(java.nio.ByteBuffer.wrap(bytes)).toString();
                    } catch (java.nio.charset.CharacterCodingException e) {
                        text = new String(bytes, "GBK");
                    }
                    if (preview && text.length() > PREVIEW_LENGTH) {
                        text = text.substring(0, PREVIEW_LENGTH);
                    }
                } catch (java.io.IOException e) {
                    text = null;
                }
                final String result = text;
                new android.os.Handler(android.os.Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (result != null) {
                            callback.onResult(result);
                        } else {
                            callback.onError();
                        }
                    }
                });
            }
        }, "displayText").start();
    }

    private static final int PREVIEW_LENGTH = 1000;

    private static byte[] readAll(java.io.File file) throws java.io.IOException {
        java.io.InputStream in = new java.io.FileInputStream(file);
        try {
            java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        } finally {
            in.close();
        }
    }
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
