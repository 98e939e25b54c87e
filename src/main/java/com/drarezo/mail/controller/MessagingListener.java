/*
 * Empty hooks for mailbox sync, folder unread counts, remote message loads, attachment loads and
 * deletions. A listener subclasses it and overrides only the events it needs.
 */
package com.drarezo.mail.controller;

import com.drarezo.mail.Account;
import com.melletix.k9.mail.Message;
import com.melletix.k9.mail.Part;

/** Hears how the MessagingController's background commands end; each callback does nothing unless overridden. */
public class MessagingListener {
    public void synchronizeMailboxStarted(Account account, String folder) {
    }

    public void synchronizeMailboxFinished(Account account, String folder, int totalMessagesInMailbox, int numNewMessages) {
    }

    public void synchronizeMailboxFailed(Account account, String folder, String message) {
    }

    public void folderStatusChanged(Account account, String folderName, int unreadMessageCount) {
    }

    public void loadMessageRemoteFinished(Account account, String folder, String uid) {
    }

    /**
     * The failure shapes differ: a remote message load passes a Throwable, while
     * loadAttachmentFailed passes a String reason and synchronizeMailboxFailed a String message.
     */
    public void loadMessageRemoteFailed(Account account, String folder, String uid, Throwable t) {
    }

    public void loadAttachmentFinished(Account account, Message message, Part part) {
    }

    public void loadAttachmentFailed(Account account, Message message, Part part, String reason) {
    }

    public void messageDeleted(Account account, String folder, String uid) {
    }
}
