/*
 * A read-only message as the server returns it, with values left in server form. Recipients are
 * one comma-separated string per field, read and flagged state are ints where 1 means true, the
 * sent time is unparsed text, and attachments are ExAttachment descriptions.
 */
package com.melletix.k9.mail.store.exchange.model;

import java.util.List;

/** A message as the server sends it; addresses are comma-separated, isRead and flag are 1 for true. */
public class ExMessage {
    private String itemId;
    private String subject;
    private String sender;
    private String toRecipients;
    private String ccRecipients;
    private String bccRecipients;
    private String body;
    /**
     * 1 means read; any other value counts as unread under the 1-means-true rule.
     */
    private int isRead;
    private int flag;
    /**
     * Kept as text; any parsing into a date happens in the caller.
     */
    private String dateTimeSent;
    private List<ExAttachment> attachments;

    public String getItemId() {
        return itemId;
    }

    public String getSubject() {
        return subject;
    }

    public String getSender() {
        return sender;
    }

    public String getToRecipients() {
        return toRecipients;
    }

    public String getCcRecipients() {
        return ccRecipients;
    }

    public String getBccRecipients() {
        return bccRecipients;
    }

    public String getBody() {
        return body;
    }

    public int getIsRead() {
        return isRead;
    }

    public int getFlag() {
        return flag;
    }

    public String getDateTimeSent() {
        return dateTimeSent;
    }

    public List<ExAttachment> getAttachments() {
        return attachments;
    }
}
