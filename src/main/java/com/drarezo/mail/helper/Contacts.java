package com.drarezo.mail.helper;

import android.content.Context;

import com.melletix.k9.mail.Address;

/** The people the mail screens name; an address is shown by the name it comes with. */
public class Contacts {
    private static Contacts sInstance;

    private Contacts() {
    }

    public static synchronized Contacts getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new Contacts();
        }
        return sInstance;
    }

    /** The name to show for the address: its personal part, else the address. */
    public String getNameForAddress(Address address) {
        String personal = address.getPersonal();
        return personal == null || personal.isEmpty() ? address.getAddress() : personal;
    }
}
