/*
 * A request body for forwarding an existing message by its id, with added text. Each recipient
 * field is one string of addresses joined by ';', unlike the comma-separated form that ExMessage
 * carries.
 */
package com.melletix.k9.mail.store.exchange.request;

/** Body of API/Email/forwardMail; recipients joined by ';'. */
public class ForwardMessageRequest {
    private String itemId;
    private String body;
    private String toRecipients;
    private String ccRecipients;
    private String bccRecipients;

    public void setItemId(String itemId) {
        this.itemId = itemId;
    }

    public void setBody(String body) {
        this.body = body;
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
