package com.melletix.k9.midea;

import android.content.Context;

import com.drarezo.mail.Account;
import com.drarezo.mail.Preferences;
import com.melletix.k9.mail.Address;
import com.melletix.k9.mail.K9MailLib;
import com.melletix.k9.ui.messageview.AttachmentController;

import java.util.ArrayList;
import java.util.List;

/**
 * What the mail screens share: the contacts the picker offers, the attachment the attachment screen shows.
 */
public class DataStore {
    private static final DataStore sInstance = new DataStore();
    /** The attachment ChatFileActivity shows; nothing in the program stores one. */
    private AttachmentController mAttachmentController;

    public static DataStore getInstance() {
        return sInstance;
    }

    /**
     * The people the default account's mail on the device was from or to (its own address left
     * out), newest mail first; empty without an account.
     */
    public List<Address> getContactAddressList() {
        Context context = K9MailLib.getContext();
        Account account = Preferences.getPreferences(context).getDefaultAccount();
        if (account == null) {
            return new ArrayList<>();
        }
        return account.getLocalStore().getContactAddresses(account.getEmail());
    }

    public AttachmentController getmAttachmentController() {
        return mAttachmentController;
    }
}
