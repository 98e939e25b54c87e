package com.drarezo.mail.controller;

import android.content.Context;

import com.drarezo.mail.Account;
import com.drarezo.mail.Preferences;
import com.drarezo.mail.mailstore.LocalStore;
import com.melletix.k9.mail.Flag;
import com.melletix.k9.mail.Folder;
import com.melletix.k9.mail.Message;
import com.melletix.k9.mail.MessagingException;
import com.melletix.k9.mail.Address;
import com.melletix.k9.mail.internet.MimeMessage;
import com.melletix.k9.mail.store.RemoteStore;
import com.melletix.k9.mail.store.exchange.ExchangeFolder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Brings an account's server folders and messages into its LocalStore and sends changes back.
 * The calls block on the network: callers run them off the main thread.
 */
public class MessagingController {
    /** The folder a mail composed on the device is sent from (not one of the server's). */
    public static final String OUTBOX = "Outbox";
    /** Messages of a folder kept on the device (the newest). */
    public static final int VISIBLE_LIMIT = 25;
    private static MessagingController sInstance;

    private final Context mContext;

    private MessagingController(Context context) {
        mContext = context;
    }

    public static synchronized MessagingController getInstance(Context context) {
        Context app = context.getApplicationContext();
        if (sInstance == null || sInstance.mContext != app) {
            sInstance = new MessagingController(app);
        }
        return sInstance;
    }

    /**
     * Reads the server's folder tree into the local store; the store names the account's special
     * folders (inbox, drafts, sent, trash, spam) on the way, and the account is saved with them.
     */
    public void listFolders(Account account) throws MessagingException {
        LocalStore localStore = account.getLocalStore();
        for (Folder folder : RemoteStore.getInstance(account).getPersonalNamespaces(true)) {
            ExchangeFolder remote = (ExchangeFolder) folder;
            localStore.saveFolder(remote.getName(), remote.getFolderId(), remote.getParentId());
        }
        Preferences.getPreferences(mContext).saveAccount(account);
    }

    /**
     * Brings the folder's counts and its newest messages (up to VISIBLE_LIMIT) from the server;
     * local messages no longer among them are dropped. Returns the number of messages kept.
     */
    public int synchronizeMailbox(Account account, String folderName) throws MessagingException {
        LocalStore localStore = account.getLocalStore();
        Folder<? extends Message> remote = RemoteStore.getInstance(account).getFolder(folderName);
        remote.open(Folder.OPEN_MODE_RW);
        try {
            int total = remote.getMessageCount();
            localStore.setFolderCounts(folderName, total, remote.getUnreadMessageCount());
            List<? extends Message> messages = remote.getMessages(Math.max(0, total - VISIBLE_LIMIT), total, null, null);
            List<String> uids = new ArrayList<>();
            for (Message message : messages) {
                localStore.storeMessage(folderName, message);
                uids.add(message.getUid());
            }
            localStore.keepOnly(folderName, uids);
            return uids.size();
        } finally {
            remote.close();
        }
    }

    /** Sets SEEN or FLAGGED on the folder's messages of these uids, on the server and here. */
    @SuppressWarnings("unchecked")
    public void setFlag(Account account, String folderName, List<String> uids, Flag flag, boolean value) throws MessagingException {
        Folder<Message> remote = RemoteStore.getInstance(account).getFolder(folderName);
        List<Message> messages = new ArrayList<>();
        for (String uid : uids) {
            messages.add(remote.getMessage(uid));
        }
        remote.open(Folder.OPEN_MODE_RW);
        try {
            remote.setFlags(messages, Collections.singleton(flag), value);
        } finally {
            remote.close();
        }
        account.getLocalStore().setFlag(folderName, uids, flag, value);
    }

    /** Sends a new mail (HTML text) from the account through its server, which keeps it in its sent folder. */
    public void sendMessage(Account account, String subject, String html, Address[] to, Address[] cc, Address[] bcc)
            throws MessagingException {
        RemoteStore store = RemoteStore.getInstance(account);
        final Folder outbox = store.getFolder(OUTBOX);
        MimeMessage message = new MimeMessage() {
            {
                mFolder = outbox;
            }
        };
        message.addHeader("Subject", subject);
        message.addHeader("To", Address.toEncodedString(to));
        if (cc.length > 0) {
            message.addHeader("CC", Address.toEncodedString(cc));
        }
        if (bcc.length > 0) {
            message.addHeader("BCC", Address.toEncodedString(bcc));
        }
        message.setServerExtra(html);
        store.sendMessages(Collections.singletonList(message));
    }
}
