package com.melletix.k9.mail;

import java.io.IOException;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;

/** A folder of a store, with its messages on the server. */
public abstract class Folder<T extends Message> {
    public static final int OPEN_MODE_RW = 0;
    public static final int OPEN_MODE_RO = 1;

    public enum FolderType {
        HOLDS_FOLDERS,
        HOLDS_MESSAGES
    }

    /** Where a folder is shown: first-class folders go into the mail home's dropdown. */
    public enum FolderClass {
        NO_CLASS,
        FIRST_CLASS,
        SECOND_CLASS
    }

    /** What a remote search matches the query against. */
    public enum SearchCondition {
        TO,
        FROM,
        SUBJECT,
        TEXT,
        NONE
    }

    public abstract void open(int mode) throws MessagingException;

    public abstract void close();

    public abstract boolean isOpen();

    public abstract int getMode();

    public abstract boolean create(FolderType type) throws MessagingException;

    public abstract boolean exists() throws MessagingException;

    public abstract int getMessageCount() throws MessagingException;

    public abstract int getUnreadMessageCount() throws MessagingException;

    public abstract int getFlaggedMessageCount() throws MessagingException;

    public abstract int getUnreadFlaggedMessageCount() throws MessagingException;

    public abstract T getMessage(String uid) throws MessagingException;

    /** The messages from start to end (1 = the newest), no older than earliestDate when given. */
    public abstract List<T> getMessages(int start, int end, Date earliestDate, MessageRetrievalListener<T> listener)
            throws MessagingException;

    public abstract boolean areMoreMessagesAvailable(int indexOfOldestMessage, Date earliestDate)
            throws IOException, MessagingException;

    public abstract Map<String, String> appendMessages(List<? extends Message> messages) throws MessagingException;

    public abstract List<T> search(String queryString, SearchCondition searchCondition, Set<Flag> requiredFlags,
                                   Set<Flag> forbiddenFlags) throws MessagingException;

    public abstract void setFlags(List<? extends Message> messages, Set<Flag> flags, boolean value) throws MessagingException;

    public abstract void setFlags(Set<Flag> flags, boolean value) throws MessagingException;

    public abstract String getUidFromMessageId(Message message) throws MessagingException;

    public abstract void fetch(List<T> messages, FetchProfile fp, MessageRetrievalListener<T> listener)
            throws MessagingException;

    public abstract void fetchPart(Message message, Part part, MessageRetrievalListener<Message> listener)
            throws MessagingException;

    public abstract void delete(List<? extends Message> messages, String trashFolderName) throws MessagingException;

    public abstract void delete(boolean recurse) throws MessagingException;

    public abstract String getName();

    /** Copies on the server; the uids the copies get there (none known here: null). */
    public Map<String, String> copyMessages(List<? extends Message> messages, Folder folder) throws MessagingException {
        return null;
    }

    /** Moves on the server; the uids the messages get there (none known here: null). */
    public Map<String, String> moveMessages(List<? extends Message> messages, Folder folder) throws MessagingException {
        return null;
    }
}
