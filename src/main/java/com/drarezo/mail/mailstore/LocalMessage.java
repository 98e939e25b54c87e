/*
 * Builds a message from a stored row, setting the MimeMessage fields directly along with its SEEN
 * and FLAGGED flags. LocalStore then adds its attachments one by one through addAttachment. The
 * account uuid is reached through the folder and its store.
 */
package com.drarezo.mail.mailstore;

import com.melletix.k9.mail.Address;
import com.melletix.k9.mail.Flag;
import com.melletix.k9.mail.MessagingException;
import com.melletix.k9.mail.internet.MimeMessage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/** A message as the LocalStore keeps it: envelope, flags, HTML text and its attachments. */
public class LocalMessage extends MimeMessage {
    private final long mId;
    private final String mSubject;
    private final Date mDate;
    private final String mHtml;
    private final List<LocalPart> mAttachments = new ArrayList<>();

    LocalMessage(LocalFolder folder, String uid, long id, String subject, Address[] from, Address[] to, Address[] cc,
                 long date, boolean read, boolean flagged, String html) {
        mFolder = folder;
        mUid = uid;
        mId = id;
        mSubject = subject;
        mFrom = from;
        mTo = to;
        mCc = cc;
        // The date is in milliseconds; a row stored without a sent date holds 0, the epoch.
        mDate = new Date(date);
        mHtml = html;
        try {
            setFlag(Flag.SEEN, read);
            setFlag(Flag.FLAGGED, flagged);
        } catch (MessagingException ignored) {
            // a message on the device sets its flags without the server
        }
    }

    /**
     * Package-private, so code outside mailstore cannot add parts.
     */
    void addAttachment(LocalPart part) {
        mAttachments.add(part);
    }

    public long getId() {
        return mId;
    }

    @Override
    public String getSubject() {
        return mSubject;
    }

    @Override
    public Date getSentDate() {
        return mDate;
    }

    /** The HTML text of the message. */
    public String getHtml() {
        return mHtml;
    }

    public List<LocalPart> getAttachments() {
        // A read-only view: callers cannot add or remove parts through it.
        return Collections.unmodifiableList(mAttachments);
    }

    @Override
    public boolean hasAttachments() {
        return !mAttachments.isEmpty();
    }

    @Override
    public LocalFolder getFolder() {
        // The constructor stores a LocalFolder, so the cast holds.
        return (LocalFolder) mFolder;
    }

    public String getAccountUuid() {
        return getFolder().getLocalStore().getAccountUuid();
    }
}
