/*
 * A request body for sending a new message or saving it as a draft. It carries the subject, the
 * body, recipients as ';'-joined strings, and attachments that carry their content.
 */
package com.melletix.k9.mail.store.exchange.request;

import com.melletix.k9.mail.store.exchange.model.ExAttachment;

import java.util.List;

/** Body of API/Email/sendMail and saveMail; recipients joined by ';'. */
public class SendMessageRequest {
    private String subject;
    private String body;
    /**
     * An int flag kept separately from the list. setAttachments does not update it, so a caller
     * sets both, for example 1 with a non-empty list.
     */
    private int hasAttachments;
    private List<ExAttachment> attachments;
    private String toRecipients;
    private String ccRecipients;
    private String bccRecipients;

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public void setHasAttachments(int hasAttachments) {
        this.hasAttachments = hasAttachments;
    }

    public void setAttachments(List<ExAttachment> attachments) {
        this.attachments = attachments;
    }

    public void setToRecipients(String toRecipients) {
        this.toRecipients = toRecipients;
    }

    public void setCcRecipients(String ccRecipients) {
        this.ccRecipients = ccRecipients;
    }

    public void setBccRecipients(String bccRecipients) {
        this.bccRecipients = bccRecipients;
    }
}
