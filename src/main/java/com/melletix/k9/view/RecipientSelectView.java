package com.melletix.k9.view;

import com.melletix.k9.mail.Address;

/**
 * Recipient fields of the composer (the chips of RecipientMvpView hold them).
 */
public class RecipientSelectView {
    /** One recipient of a field: its address with the display name. */
    public static class Recipient {
        public final Address address;

        public Recipient(Address address) {
            this.address = address;
        }
    }
}
