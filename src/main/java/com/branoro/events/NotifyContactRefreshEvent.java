package com.branoro.events;

import android.content.Context;

/**
 * Tells that what is known of the person uid (name, head picture) has changed, so views showing the person may
 * load it again.
 */
public class NotifyContactRefreshEvent {
    private final Context context;
    private final String uid;

    public NotifyContactRefreshEvent(Context context, String uid) {
        this.context = context;
        this.uid = uid;
    }
}
