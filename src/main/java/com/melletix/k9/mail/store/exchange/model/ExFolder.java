/*
 * A read-only description of a folder as the server lists it: display name, id, parent id and
 * child count. Each folder refers to its parent only by id, so a tree is built by matching
 * parentFolderId against folderId.
 */
package com.melletix.k9.mail.store.exchange.model;

/** A folder as the server lists it (getFolderTree). */
public class ExFolder {
    private String displayName;
    private String folderId;
    private String parentFolderId;
    private int childFolderCount;

    public String getDisplayName() {
        return displayName;
    }

    public String getFolderId() {
        return folderId;
    }

    public String getParentFolderId() {
        return parentFolderId;
    }

    public int getChildFolderCount() {
        return childFolderCount;
    }
}
