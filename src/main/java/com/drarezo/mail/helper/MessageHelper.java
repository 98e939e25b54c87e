package com.drarezo.mail.helper;

import com.melletix.k9.mail.Address;

/** Texts of a message for people. */
public class MessageHelper {
    private static MessageHelper sInstance;

    /** The one helper (the message list holds it for its rows). */
    public static synchronized MessageHelper getInstance(android.content.Context context) {
        if (sInstance == null) {
            sInstance = new MessageHelper();
        }
        return sInstance;
    }

    /** The addresses as their names, comma-separated. */
    public static CharSequence toFriendly(Address[] addresses, Contacts contacts) {
        if (addresses == null) {
            return null;
        }
        StringBuilder text = new StringBuilder();
        for (Address address : addresses) {
            if (text.length() > 0) {
                text.append(", ");
            }
            text.append(contacts.getNameForAddress(address));
        }
        return text;
    }
}
