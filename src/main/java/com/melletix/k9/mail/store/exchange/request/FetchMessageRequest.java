/*
 * A request body naming the single message, by id, whose full content is fetched.
 */
package com.melletix.k9.mail.store.exchange.request;

/** Body of API/Email/getMessage. */
public class FetchMessageRequest {
    private String itemId;

    public void setItemId(String itemId) {
        this.itemId = itemId;
    }
}
