package com.drarezo.mail.search;

import java.util.ArrayList;
import java.util.List;

/**
 * A search over the local store: the accounts and folders it covers.
 */
public class LocalSearch {
    private final String mName;
    private final List<String> mFolders = new ArrayList<>();
    private final List<String> mAccountUuids = new ArrayList<>();

    public LocalSearch(String name) {
        mName = name;
    }

    public void addAllowedFolder(String name) {
        mFolders.add(name);
    }

    public void addAccountUuid(String uuid) {
        mAccountUuids.add(uuid);
    }

    public String getName() {
        return mName;
    }

    public List<String> getFolderNames() {
        return mFolders;
    }

    public String[] getAccountUuids() {
        return mAccountUuids.toArray(new String[0]);
    }
}
