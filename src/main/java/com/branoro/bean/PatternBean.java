package com.branoro.bean;

import android.app.Activity;
import android.content.Intent;

/**
 * The gesture (pattern) lock of a screen: opens the unlock page, the activity answering the
 * action "<package>.SettingUnlockActivity", when one is installed.
 */
public class PatternBean {
    private final Activity activity;

    public PatternBean(Activity activity) {
        this.activity = activity;
    }

    public void gotoUnlockPage() {
        Intent intent = new Intent(activity.getPackageName() + ".SettingUnlockActivity");
        intent.setPackage(activity.getPackageName());
        if (intent.resolveActivity(activity.getPackageManager()) != null) {
            activity.startActivity(intent);
        }
    }
}
