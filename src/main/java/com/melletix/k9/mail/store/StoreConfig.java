package com.melletix.k9.mail.store;

/**
 * What a store reads from its account: the store URI, and the special folders it finds on the server.
 */
public interface StoreConfig {
    String getStoreUri();

    String getInboxFolderName();

    String getDraftsFolderName();

    String getSentFolderName();

    void setAutoExpandFolderName(String name);

    void setInboxFolderName(String name);

    void setDraftsFolderName(String name);

    void setTrashFolderName(String name);

    void setSpamFolderName(String name);

    void setSentFolderName(String name);
}
