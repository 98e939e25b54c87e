package com.branoro.widget;

import android.support.annotation.NonNull;
import android.widget.TextView;

/**
 * A TextView that an organisation user's profile text (e.g. the display name) is rendered into
 * by Organization.renderProfile.
 */
public class OrgUserTextViewTarget {
    private final TextView view;

    public OrgUserTextViewTarget(@NonNull TextView view) {
        this.view = view;
    }

    @NonNull
    public TextView getView() {
        return view;
    }
}
