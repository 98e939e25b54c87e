package com.melletix.k9.mail;

import java.util.Collections;
import java.util.Date;
import java.util.EnumSet;
import java.util.Set;

/** A message of a folder: its uid there, its flags, and its MIME content. */
public abstract class Message implements Part {
    public enum RecipientType {
        TO,
        CC,
        BCC
    }

    protected String mUid;
    protected Folder mFolder;
    private final Set<Flag> mFlags = EnumSet.noneOf(Flag.class);

    public String getUid() {
        return mUid;
    }

    public void setUid(String uid) {
        mUid = uid;
    }

    public void setFolder(Folder folder) {
        mFolder = folder;
    }

    public Folder getFolder() {
        return mFolder;
    }

    public abstract String getSubject();

    public abstract Address[] getFrom();

    public abstract Address[] getRecipients(RecipientType type);

    public abstract Date getSentDate();

    public Set<Flag> getFlags() {
        return Collections.unmodifiableSet(mFlags);
    }

    public void setFlag(Flag flag, boolean set) throws MessagingException {
        if (set) {
            mFlags.add(flag);
        } else {
            mFlags.remove(flag);
        }
    }

    /** Whether the message has attachments; a message that knows its parts says so. */
    public boolean hasAttachments() {
        return false;
    }

    public boolean isSet(Flag flag) {
        return mFlags.contains(flag);
    }
}
