package com.branoro.bean;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.branoro.commonui.CommonApplication;

/**
 * The app's default preferences (the stored keyboard height, "sys_keyboard_height", sizes the panels below the input).
 */
public class PreferencesBean {
    private static final PreferencesBean instance = new PreferencesBean();

    public static PreferencesBean getInstance() {
        return instance;
    }

    public SharedPreferences getDefaultPreferences() {
        return PreferenceManager.getDefaultSharedPreferences(CommonApplication.getAppContext());
    }
}
