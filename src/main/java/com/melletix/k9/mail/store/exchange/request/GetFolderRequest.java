package com.melletix.k9.mail.store.exchange.request;

/** Body of API/Email/getFolder (the folder's counts). */
public class GetFolderRequest {
    private String folderId;

    public void setFolderId(String folderId) {
        this.folderId = folderId;
    }
}
