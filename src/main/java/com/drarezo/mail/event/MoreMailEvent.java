package com.drarezo.mail.event;

import com.drarezo.mail.activity.FolderInfoHolder;

/** The folder picked in the folder picker (MoreMailFoldersActivity), and its row. */
public class MoreMailEvent {
    private final int position;
    private final FolderInfoHolder folderInfoHolder;

    public MoreMailEvent(int position, FolderInfoHolder folderInfoHolder) {
        this.position = position;
        this.folderInfoHolder = folderInfoHolder;
    }

    public FolderInfoHolder getFolderInfoHolder() {
        return folderInfoHolder;
    }
}
