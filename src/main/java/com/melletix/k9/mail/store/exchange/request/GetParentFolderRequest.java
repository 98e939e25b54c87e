package com.melletix.k9.mail.store.exchange.request;

/** Body of API/Email/getFolderTree for the children of a folder. */
public class GetParentFolderRequest {
    private String parentFolderId;

    public void setParentFolderId(String parentFolderId) {
        this.parentFolderId = parentFolderId;
    }
}
