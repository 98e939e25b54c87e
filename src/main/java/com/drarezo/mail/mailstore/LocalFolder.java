package com.drarezo.mail.mailstore;

import com.melletix.k9.mail.FetchProfile;
import com.melletix.k9.mail.Flag;
import com.melletix.k9.mail.Folder;
import com.melletix.k9.mail.Message;
import com.melletix.k9.mail.MessageRetrievalListener;
import com.melletix.k9.mail.Part;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;

/** A folder of the LocalStore: the messages kept on the device. Changes go through the MessagingController. */
public class LocalFolder extends Folder<LocalMessage> {
    private final LocalStore mStore;
    private final String mName;

    public LocalFolder(LocalStore store, String name) {
        mStore = store;
        mName = name;
    }

    public LocalStore getLocalStore() {
        return mStore;
    }

    @Override
    public String getName() {
        return mName;
    }

    public String getFolderId() {
        return mStore.getFolderIds(mName)[0];
    }

    public String getParentId() {
        return mStore.getFolderIds(mName)[1];
    }

    /** The server's top folders are first class (the mail home's dropdown), their subfolders second class. */
    public FolderClass getDisplayClass() {
        return getParentId() == null ? FolderClass.FIRST_CLASS : FolderClass.SECOND_CLASS;
    }

    /** Whether the server holds more of this folder's messages than are kept here. */
    public boolean hasMoreMessages() {
        return mStore.getFolderCounts(mName)[0] > getMessageCount();
    }

    /** Remembers the folder that messages of this folder were last moved to. */
    public void setLastSelectedFolderName(String destFolderName) {
        mStore.setLastSelectedFolderName(mName, destFolderName);
    }

    @Override
    public void open(int mode) {
    }

    @Override
    public void close() {
    }

    @Override
    public boolean isOpen() {
        return true;
    }

    @Override
    public int getMode() {
        return OPEN_MODE_RW;
    }

    @Override
    public boolean create(FolderType type) {
        mStore.saveFolder(mName, null, null);
        return true;
    }

    @Override
    public boolean exists() {
        return true;
    }

    @Override
    public int getMessageCount() {
        return mStore.getMessageUids(mName).size();
    }

    @Override
    public int getUnreadMessageCount() {
        return mStore.getUnreadCount(mName);
    }

    @Override
    public int getFlaggedMessageCount() {
        int count = 0;
        for (LocalMessage message : getMessages(0, Integer.MAX_VALUE, null, null)) {
            count += message.isSet(Flag.FLAGGED) ? 1 : 0;
        }
        return count;
    }

    @Override
    public int getUnreadFlaggedMessageCount() {
        int count = 0;
        for (LocalMessage message : getMessages(0, Integer.MAX_VALUE, null, null)) {
            count += message.isSet(Flag.FLAGGED) && !message.isSet(Flag.SEEN) ? 1 : 0;
        }
        return count;
    }

    @Override
    public LocalMessage getMessage(String uid) {
        return mStore.getMessage(mName, uid);
    }

    @Override
    public List<LocalMessage> getMessages(int start, int end, Date earliestDate, MessageRetrievalListener<LocalMessage> listener) {
        List<String> uids = mStore.getMessageUids(mName);
        List<LocalMessage> messages = new ArrayList<>();
        for (int i = Math.max(0, start); i < Math.min(end, uids.size()); i++) {
            messages.add(mStore.getMessage(mName, uids.get(i)));
        }
        return messages;
    }

    @Override
    public boolean areMoreMessagesAvailable(int indexOfOldestMessage, Date earliestDate) {
        return indexOfOldestMessage < getMessageCount();
    }

    @Override
    public Map<String, String> appendMessages(List<? extends Message> messages) {
        for (Message message : messages) {
            mStore.storeMessage(mName, message);
        }
        return Collections.emptyMap();
    }

    @Override
    public List<LocalMessage> search(String queryString, SearchCondition searchCondition, Set<Flag> requiredFlags, Set<Flag> forbiddenFlags) {
        return new ArrayList<>();
    }

    @Override
    public void setFlags(List<? extends Message> messages, Set<Flag> flags, boolean value) {
        List<String> uids = new ArrayList<>();
        for (Message message : messages) {
            uids.add(message.getUid());
        }
        for (Flag flag : flags) {
            mStore.setFlag(mName, uids, flag, value);
        }
    }

    @Override
    public void setFlags(Set<Flag> flags, boolean value) {
        setFlags(getMessages(0, Integer.MAX_VALUE, null, null), flags, value);
    }

    @Override
    public String getUidFromMessageId(Message message) {
        return message.getUid();
    }

    @Override
    public void fetch(List<LocalMessage> messages, FetchProfile fp, MessageRetrievalListener<LocalMessage> listener) {
    }

    @Override
    public void fetchPart(Message message, Part part, MessageRetrievalListener<Message> listener) {
    }

    @Override
    public void delete(List<? extends Message> messages, String trashFolderName) {
        List<String> uids = new ArrayList<>();
        for (Message message : messages) {
            uids.add(message.getUid());
        }
        mStore.deleteMessages(mName, uids);
    }

    @Override
    public void delete(boolean recurse) {
        mStore.keepOnly(mName, Collections.<String>emptyList());
    }
}
