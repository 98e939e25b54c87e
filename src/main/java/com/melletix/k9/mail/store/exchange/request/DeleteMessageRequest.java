/*
 * A request body carrying the ids of several messages, so they are deleted in one call.
 */
package com.melletix.k9.mail.store.exchange.request;

/** Body of API/Email/deleteMessages. */
public class DeleteMessageRequest {
    private String[] itemIds;

    public void setItemIds(String[] itemIds) {
        this.itemIds = itemIds;
    }
}
