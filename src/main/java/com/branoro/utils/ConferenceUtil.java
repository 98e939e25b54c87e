package com.branoro.utils;

import android.app.Activity;

import com.branoro.commonui.AppManager;

/**
 * Video conference helpers. The conference screen is started by class name
 * (com.branoro.videoconference.activity.VideoConferenceActivity).
 */
public class ConferenceUtil {
    private static final String CONFERENCE_ACTIVITY = "com.branoro.videoconference.activity.VideoConferenceActivity";

    /** Closes the conference screen when it is the one in front. */
    public static void exitVideoConference() {
        Activity current = AppManager.getCurrentActivity();
        if (current != null && CONFERENCE_ACTIVITY.equals(current.getClass().getName())) {
            current.finish();
        }
    }
}
