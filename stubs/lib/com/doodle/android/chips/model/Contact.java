/*
 * Stand-in for com.doodle.android.chips.model.Contact (no package registry serves it), written
 * from its callers: the person a chip stands for.
 */
package com.doodle.android.chips.model;

import android.net.Uri;

public class Contact {
    private final String mDisplayName;
    private final String mEmailAddress;

    public Contact(String firstName, String lastName, String displayName, String emailAddress, Uri avatarUri) {
        mDisplayName = displayName;
        mEmailAddress = emailAddress;
    }

    public String getDisplayName() {
        return mDisplayName;
    }

    public String getEmailAddress() {
        return mEmailAddress;
    }
}
