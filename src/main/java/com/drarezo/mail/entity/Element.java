/*
 * A plain holder for one row. The constructor takes every field, and setters let level, id,
 * parendId, hasChildren and isExpanded change afterwards. Rows link to their parent only by the
 * int in parendId, not by reference.
 */
package com.drarezo.mail.entity;

import com.drarezo.mail.activity.FolderInfoHolder;

/**
 * A row of the folder picker's tree: a folder, its depth, its id in the picker and its parent's
 * (-1 for a root), whether it has subfolders and whether they are shown.
 */
public class Element {
    private String contentText;
    private int level;
    private int id;
    private int parendId;
    private boolean hasChildren;
    private boolean isExpanded;
    private FolderInfoHolder folderInfoHolder;
    private String parentFolderId;

    public Element(String contentText, int level, int id, int parendId, boolean hasChildren, boolean isExpanded,
                   FolderInfoHolder folderInfoHolder, String parentFolderId) {
        this.contentText = contentText;
        this.level = level;
        this.id = id;
        this.parendId = parendId;
        this.hasChildren = hasChildren;
        this.isExpanded = isExpanded;
        this.folderInfoHolder = folderInfoHolder;
        this.parentFolderId = parentFolderId;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public int getId() {
        return id;
    }

    /**
     * Changing id does not touch rows whose parendId held the old value. The caller must keep both
     * sides in step or those children lose their parent.
     */
    public void setId(int id) {
        this.id = id;
    }

    public int getParendId() {
        return parendId;
    }

    public void setParendId(int parendId) {
        this.parendId = parendId;
    }

    public boolean isHasChildren() {
        return hasChildren;
    }

    public void setHasChildren(boolean hasChildren) {
        this.hasChildren = hasChildren;
    }

    public boolean isExpanded() {
        return isExpanded;
    }

    /**
     * Only flips the flag. Adding or removing the subfolder rows in the list is left to the code
     * that holds the rows.
     */
    public void setExpanded(boolean expanded) {
        isExpanded = expanded;
    }

    public FolderInfoHolder getFolderInfoHolder() {
        return folderInfoHolder;
    }
}
