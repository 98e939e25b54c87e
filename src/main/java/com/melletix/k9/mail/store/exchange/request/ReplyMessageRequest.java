/*
 * A request body replying to the message with the given id and the given text. replyAll is an int
 * that is 1 for reply-all and 0 otherwise.
 */
package com.melletix.k9.mail.store.exchange.request;

/** Body of API/Email/replyMail (replyAll 0/1). */
public class ReplyMessageRequest {
    private String itemId;
    private String body;
    private int replyAll;

    public void setItemId(String itemId) {
        this.itemId = itemId;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public void setReplyAll(int replyAll) {
        this.replyAll = replyAll;
    }
}
