package com.drarezo.mail.activity;

import android.content.Context;
import android.text.TextUtils;

import com.drarezo.mail.Account;
import com.drarezo.mail.R;
import com.drarezo.mail.mailstore.LocalFolder;

/**
 * A folder as the mail screens show it: its internal name (display name, "\u0005@", server id),
 * the name shown, its icon in the dropdown and whether the server holds more of its messages.
 * Two holders are equal when their names are.
 */
public class FolderInfoHolder implements Comparable<FolderInfoHolder> {
    public String name;
    public String displayName;
    public LocalFolder folder;
    public int iconRes;
    public boolean loading;
    public boolean moreMessages;

    public FolderInfoHolder() {
    }

    public FolderInfoHolder(Context context, LocalFolder localFolder, Account account) {
        folder = localFolder;
        name = localFolder.getName();
        displayName = getDisplayName(context, account, name);
        setMoreMessagesFromFolder(localFolder);
    }

    public void setMoreMessagesFromFolder(LocalFolder folder) {
        moreMessages = folder.hasMoreMessages();
    }

    /** The name shown for a folder: the flagged pseudo-folder's title, else the server's display name. */
    public static String getDisplayName(Context context, Account account, String name) {
        if (TextUtils.equals(name, "K9Mail-FLAGGED")) {
            return context.getString(R.string.folder_flagged);
        }
        if (name == null) {
            return null;
        }
        int separator = name.indexOf("\u0005@");
        return separator < 0 ? name : name.substring(0, separator);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof FolderInfoHolder && TextUtils.equals(name, ((FolderInfoHolder) o).name);
    }

    @Override
    public int hashCode() {
        return name == null ? 0 : name.hashCode();
    }

    @Override
    public int compareTo(FolderInfoHolder o) {
        return String.valueOf(displayName).compareToIgnoreCase(String.valueOf(o.displayName));
    }
}
