package com.branoro.model;

import android.text.TextUtils;

/**
 * An entry of the developer menu: its label and what it does.
 */
public class DeveloperModeAction {
    private final String text;
    private final Runnable runnable;

    public DeveloperModeAction(String text, Runnable runnable) {
        this.text = text;
        this.runnable = runnable;
    }

    public String getText() {
        return text;
    }

    /**
     * True when the chosen label is this action's label.
     */
    public boolean match(String text) {
        return TextUtils.equals(this.text, text);
    }

    public Runnable getRunnable() {
        return runnable;
    }
}
