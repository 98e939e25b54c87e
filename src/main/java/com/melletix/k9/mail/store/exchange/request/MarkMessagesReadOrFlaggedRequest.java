package com.melletix.k9.mail.store.exchange.request;

/** Body of API/Email/setReadMarks (isRead) and API/Email/setFlags (flag); the unset one is left out. */
public class MarkMessagesReadOrFlaggedRequest {
    private String[] itemIds;
    private Integer isRead;
    private Integer flag;

    public void setItemIds(String[] itemIds) {
        this.itemIds = itemIds;
    }

    public void setIsRead(Integer isRead) {
        this.isRead = isRead;
    }

    public void setFlag(Integer flag) {
        this.flag = flag;
    }
}
