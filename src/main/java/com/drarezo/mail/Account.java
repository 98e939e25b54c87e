package com.drarezo.mail;

import android.content.Context;
import android.content.SharedPreferences;

import com.melletix.k9.mail.store.StoreConfig;
import com.drarezo.mail.mailstore.LocalStore;

import java.util.UUID;

/**
 * A mail account: its store URI (with the login) and the server's special folders, kept in
 * Preferences; its mail is in its LocalStore.
 */
public class Account implements StoreConfig {
    /** How a reply quotes the message it answers. */
    public enum QuoteStyle {
        PREFIX,
        HEADER
    }

    private final Context mContext;
    private final String mUuid;
    private String mEmail;
    private String mStoreUri;
    private String mAutoExpandFolderName;
    private String mInboxFolderName;
    private String mDraftsFolderName;
    private String mSentFolderName;
    private String mTrashFolderName;
    private String mSpamFolderName;
    private String mLastSelectedFolderName;

    Account(Context context) {
        this(context, UUID.randomUUID().toString());
    }

    Account(Context context, String uuid) {
        mContext = context;
        mUuid = uuid;
    }

    void load(SharedPreferences prefs) {
        mEmail = prefs.getString(mUuid + ".email", null);
        mStoreUri = prefs.getString(mUuid + ".storeUri", null);
        mAutoExpandFolderName = prefs.getString(mUuid + ".autoExpandFolderName", null);
        mInboxFolderName = prefs.getString(mUuid + ".inboxFolderName", null);
        mDraftsFolderName = prefs.getString(mUuid + ".draftsFolderName", null);
        mSentFolderName = prefs.getString(mUuid + ".sentFolderName", null);
        mTrashFolderName = prefs.getString(mUuid + ".trashFolderName", null);
        mSpamFolderName = prefs.getString(mUuid + ".spamFolderName", null);
    }

    void save(SharedPreferences.Editor editor) {
        editor.putString(mUuid + ".email", mEmail)
                .putString(mUuid + ".storeUri", mStoreUri)
                .putString(mUuid + ".autoExpandFolderName", mAutoExpandFolderName)
                .putString(mUuid + ".inboxFolderName", mInboxFolderName)
                .putString(mUuid + ".draftsFolderName", mDraftsFolderName)
                .putString(mUuid + ".sentFolderName", mSentFolderName)
                .putString(mUuid + ".trashFolderName", mTrashFolderName)
                .putString(mUuid + ".spamFolderName", mSpamFolderName);
    }

    void delete(SharedPreferences.Editor editor) {
        for (String key : new String[]{"email", "storeUri", "autoExpandFolderName", "inboxFolderName",
                "draftsFolderName", "sentFolderName", "trashFolderName", "spamFolderName"}) {
            editor.remove(mUuid + "." + key);
        }
    }

    public String getUuid() {
        return mUuid;
    }

    /** The name the account's mail is sent with (none kept: the address stands for it). */
    public String getName() {
        return null;
    }

    public String getEmail() {
        return mEmail;
    }

    public void setEmail(String email) {
        mEmail = email;
    }

    @Override
    public String getStoreUri() {
        return mStoreUri;
    }

    public void setStoreUri(String storeUri) {
        mStoreUri = storeUri;
    }

    public LocalStore getLocalStore() {
        return LocalStore.getInstance(this, mContext);
    }

    public String getAutoExpandFolderName() {
        return mAutoExpandFolderName;
    }

    @Override
    public void setAutoExpandFolderName(String name) {
        mAutoExpandFolderName = name;
    }

    @Override
    public String getInboxFolderName() {
        return mInboxFolderName;
    }

    @Override
    public void setInboxFolderName(String name) {
        mInboxFolderName = name;
    }

    @Override
    public String getDraftsFolderName() {
        return mDraftsFolderName;
    }

    @Override
    public void setDraftsFolderName(String name) {
        mDraftsFolderName = name;
    }

    @Override
    public String getSentFolderName() {
        return mSentFolderName;
    }

    @Override
    public void setSentFolderName(String name) {
        mSentFolderName = name;
    }

    public String getTrashFolderName() {
        return mTrashFolderName;
    }

    @Override
    public void setTrashFolderName(String name) {
        mTrashFolderName = name;
    }

    @Override
    public void setSpamFolderName(String name) {
        mSpamFolderName = name;
    }

    public String getSpamFolderName() {
        return mSpamFolderName;
    }

    /** The orders the message list can sort by. */
    public enum SortType {
        SORT_DATE,
        SORT_ARRIVAL,
        SORT_SUBJECT,
        SORT_SENDER,
        SORT_UNREAD,
        SORT_FLAGGED,
        SORT_ATTACHMENT
    }

    /** The message list shows the newest mail first. */
    public SortType getSortType() {
        return SortType.SORT_DATE;
    }

    public boolean isSortAscending(SortType sortType) {
        return false;
    }

    /** Messages a remote search brings at once (the server's page). */
    public int getRemoteSearchNumResults() {
        return 20;
    }

    /** The folder the mail home showed last. */
    public void setLastSelectedFolderName(String folderName) {
        mLastSelectedFolderName = folderName;
    }
}
