package com.drarezo.mail.controller;

import android.content.Context;

import com.drarezo.mail.Account;
import com.drarezo.mail.Preferences;
import com.drarezo.mail.activity.ActivityListener;
import com.drarezo.mail.activity.MessageReference;
import com.drarezo.mail.mailstore.LocalMessage;
import com.drarezo.mail.mailstore.LocalPart;
import com.drarezo.mail.mailstore.LocalStore;
import com.drarezo.mail.mailstore.ProgressFileOutputStream;
import com.melletix.k9.mail.Part;
import com.melletix.k9.mail.internet.MimeHeader;
import com.melletix.k9.mail.store.exchange.ExAttachmentBody;
import com.melletix.k9.mail.store.exchange.ExchangeStore;
import com.melletix.k9.mail.store.exchange.model.ExAttachment;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import com.melletix.k9.mail.Flag;
import com.melletix.k9.mail.Folder;
import com.melletix.k9.mail.Message;
import com.melletix.k9.mail.MessagingException;
import com.melletix.k9.mail.Address;
import com.melletix.k9.mail.internet.MimeMessage;
import com.melletix.k9.mail.store.RemoteStore;
import com.melletix.k9.mail.store.exchange.ExchangeFolder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.Executors;

/**
 * Brings an account's server folders and messages into its LocalStore and sends changes back.
 * The calls block on the network: callers run them off the main thread.
 */
public class MessagingController {
    /** The folder a mail composed on the device is sent from (not one of the server's). */
    public static final String OUTBOX = "Outbox";
    /** Messages of a folder kept on the device (the newest). */
    public static final int VISIBLE_LIMIT = 25;
    private static MessagingController sInstance;

    private final Context mContext;
    /** Runs the commands that reach the server, one after the other, off the main thread. */
    private final ExecutorService mExecutor = Executors.newSingleThreadExecutor();
    private final Set<MessagingListener> mListeners = new CopyOnWriteArraySet<>();

    private MessagingController(Context context) {
        mContext = context;
    }

    public static synchronized MessagingController getInstance(Context context) {
        Context app = context.getApplicationContext();
        if (sInstance == null || sInstance.mContext != app) {
            sInstance = new MessagingController(app);
        }
        return sInstance;
    }

    /**
     * Reads the server's folder tree into the local store; the store names the account's special
     * folders (inbox, drafts, sent, trash, spam) on the way, and the account is saved with them.
     */
    public void listFolders(Account account) throws MessagingException {
        LocalStore localStore = account.getLocalStore();
        for (Folder folder : RemoteStore.getInstance(account).getPersonalNamespaces(true)) {
            ExchangeFolder remote = (ExchangeFolder) folder;
            localStore.saveFolder(remote.getName(), remote.getFolderId(), remote.getParentId());
        }
        Preferences.getPreferences(mContext).saveAccount(account);
    }

    /**
     * Brings the folder's counts and its newest messages (up to VISIBLE_LIMIT) from the server;
     * local messages no longer among them are dropped. Returns the number of messages kept.
     */
    public int synchronizeMailbox(Account account, String folderName) throws MessagingException {
        LocalStore localStore = account.getLocalStore();
        Folder<? extends Message> remote = RemoteStore.getInstance(account).getFolder(folderName);
        remote.open(Folder.OPEN_MODE_RW);
        try {
            int total = remote.getMessageCount();
            localStore.setFolderCounts(folderName, total, remote.getUnreadMessageCount());
            List<? extends Message> messages = remote.getMessages(Math.max(0, total - localStore.getVisibleLimit(folderName)), total, null, null);
            List<String> uids = new ArrayList<>();
            for (Message message : messages) {
                localStore.storeMessage(folderName, message);
                uids.add(message.getUid());
                // a calendar invitation is shown with its message: its (small) part comes along
                for (LocalPart part : localStore.getMessage(folderName, message.getUid()).getAttachments()) {
                    if ("text/calendar".equalsIgnoreCase(part.getMimeType()) && !part.getFile().exists()) {
                        try {
                            download(account, part);
                        } catch (Exception e) {
                            // shown without the invitation; it comes with the next sync
                        }
                    }
                }
            }
            localStore.keepOnly(folderName, uids);
            localStore.notifyChange();
            return uids.size();
        } finally {
            remote.close();
        }
    }

    /** Sets SEEN or FLAGGED on the folder's messages of these uids, on the server and here. */
    @SuppressWarnings("unchecked")
    public void setFlagSync(Account account, String folderName, List<String> uids, Flag flag, boolean value) throws MessagingException {
        Folder<Message> remote = RemoteStore.getInstance(account).getFolder(folderName);
        List<Message> messages = new ArrayList<>();
        for (String uid : uids) {
            messages.add(remote.getMessage(uid));
        }
        remote.open(Folder.OPEN_MODE_RW);
        try {
            remote.setFlags(messages, Collections.singleton(flag), value);
        } finally {
            remote.close();
        }
        account.getLocalStore().setFlag(folderName, uids, flag, value);
        account.getLocalStore().notifyChange();
    }

    /** Sends a new mail (HTML text) from the account through its server, which keeps it in its sent folder. */
    public void sendMessage(Account account, String subject, String html, Address[] to, Address[] cc, Address[] bcc)
            throws MessagingException {
        send(account, html, to, cc, bcc, "Subject", subject);
    }

    /** Sends a mail with these headers (name, value, ...), then its recipients, through the account's server. */
    private void send(Account account, String html, Address[] to, Address[] cc, Address[] bcc, String... headers)
            throws MessagingException {
        RemoteStore store = RemoteStore.getInstance(account);
        final Folder outbox = store.getFolder(OUTBOX);
        MimeMessage message = new MimeMessage() {
            {
                mFolder = outbox;
            }
        };
        for (int i = 0; i < headers.length; i += 2) {
            message.addHeader(headers[i], headers[i + 1]);
        }
        message.addHeader("To", Address.toEncodedString(to));
        if (cc.length > 0) {
            message.addHeader("CC", Address.toEncodedString(cc));
        }
        if (bcc.length > 0) {
            message.addHeader("BCC", Address.toEncodedString(bcc));
        }
        message.setServerExtra(html);
        store.sendMessages(Collections.singletonList(message));
    }

    /** Runs the command off the main thread, after those already given. */
    public void execute(Runnable command) {
        mExecutor.execute(command);
    }

    /** Lists the account's folders kept here to the listener, in the background; refreshRemote first brings the server's. */
    public void listFolders(final Account account, final boolean refreshRemote, final ActivityListener listener) {
        execute(new Runnable() {
            @Override
            public void run() {
                try {
                    if (refreshRemote) {
                        listFolders(account);
                    }
                } catch (MessagingException e) {
                    android.util.Log.e("MailSDK", "listFolders failed", e);
                }
                listener.listFolders(account, account.getLocalStore().getPersonalNamespaces());
                listener.listFoldersFinished(account);
            }
        });
    }

    /** synchronizeMailbox in the background; the listener hears the end. */
    public void synchronizeMailbox(final Account account, final String folderName, final MessagingListener listener, Folder providedRemoteFolder) {
        execute(new Runnable() {
            @Override
            public void run() {
                int before = account.getLocalStore().getMessageUids(folderName).size();
                for (MessagingListener l : listeners(listener)) {
                    l.synchronizeMailboxStarted(account, folderName);
                }
                try {
                    int kept = synchronizeMailbox(account, folderName);
                    folderStatusChanged(account, folderName, listener);
                    for (MessagingListener l : listeners(listener)) {
                        l.synchronizeMailboxFinished(account, folderName, kept, Math.max(0, kept - before));
                    }
                } catch (Exception e) {
                    for (MessagingListener l : listeners(listener)) {
                        l.synchronizeMailboxFailed(account, folderName, e.getMessage());
                    }
                }
            }
        });
    }

    /** Sets the flag on these messages of the folder, here and (in the background) on the server. */
    public void setFlag(final Account account, final String folderName, List<? extends Message> messages, final Flag flag, final boolean value) {
        final List<String> uids = new ArrayList<>();
        for (Message message : messages) {
            uids.add(message.getUid());
            try {
                message.setFlag(flag, value);
            } catch (MessagingException ignored) {
                // the local copy only
            }
        }
        account.getLocalStore().setFlag(folderName, uids, flag, value);
        account.getLocalStore().notifyChange();
        execute(new Runnable() {
            @Override
            public void run() {
                try {
                    setFlagSync(account, folderName, uids, flag, value);
                } catch (MessagingException e) {
                    // the server keeps its state; the next sync brings it back
                }
            }
        });
    }

    /** Deletes the message: the server moves it to its trash; the device drops it. */
    public void deleteMessage(final MessageReference reference, final MessagingListener listener) {
        final Account account = Preferences.getPreferences(mContext).getAccount(reference.getAccountUuid());
        if (account == null) {
            return;
        }
        account.getLocalStore().deleteMessages(reference.getFolderName(), Collections.singletonList(reference.getUid()));
        account.getLocalStore().notifyChange();
        execute(new Runnable() {
            @Override
            @SuppressWarnings("unchecked")
            public void run() {
                try {
                    Folder<Message> remote = RemoteStore.getInstance(account).getFolder(reference.getFolderName());
                    remote.open(Folder.OPEN_MODE_RW);
                    try {
                        remote.delete(Collections.singletonList(remote.getMessage(reference.getUid())), account.getTrashFolderName());
                    } finally {
                        remote.close();
                    }
                    if (listener != null) {
                        listener.messageDeleted(account, reference.getFolderName(), reference.getUid());
                    }
                } catch (MessagingException e) {
                    // stays on the server; the next sync brings it back
                }
            }
        });
    }

    /** Brings the folder's messages from the server (the store keeps whole messages) and says whether the uid came. */
    public void loadMessageRemote(final Account account, final String folderName, final String uid, final MessagingListener listener) {
        execute(new Runnable() {
            @Override
            public void run() {
                try {
                    synchronizeMailbox(account, folderName);
                    if (account.getLocalStore().getMessage(folderName, uid) == null) {
                        throw new MessagingException("Message " + uid + " not found");
                    }
                    listener.loadMessageRemoteFinished(account, folderName, uid);
                } catch (Exception e) {
                    listener.loadMessageRemoteFailed(account, folderName, uid, e);
                }
            }
        });
    }

    /** Downloads the attachment's content from the server into its file, telling the progress under its tag. */
    public void loadAttachment(final Account account, final LocalMessage message, final Part part, final MessagingListener listener) {
        execute(new Runnable() {
            @Override
            public void run() {
                try {
                    download(account, (LocalPart) part);
                    listener.loadAttachmentFinished(account, message, part);
                } catch (Exception e) {
                    listener.loadAttachmentFailed(account, message, part, e.getMessage());
                }
            }
        });
    }

    /** Downloads the attachment's content into its file, telling the progress under its tag. */
    private void download(Account account, LocalPart part) throws Exception {
        File file = part.getFile();
        File partial = new File(file.getPath() + ".part");
        ExAttachment attachment = new ExAttachment();
        attachment.setName(part.getName());
        attachment.setLink(part.getServerExtra());
        ExchangeStore store = (ExchangeStore) RemoteStore.getInstance(account);
        try (InputStream in = new ExAttachmentBody(store, attachment, false).getInputStream()) {
            OutputStream out = new ProgressFileOutputStream(partial, part.getDisposition(), part.getSize());
            try {
                byte[] buffer = new byte[8192];
                int count;
                while ((count = in.read(buffer)) > 0) {
                    out.write(buffer, 0, count);
                }
            } finally {
                out.close();
            }
            if (!partial.renameTo(file)) {
                throw new MessagingException("Unable to keep " + part.getName());
            }
        } finally {
            partial.delete();
        }
    }

    /**
     * Sends a reply (REPLY, REPLY_ALL) to or a forward (FORWARD) of the referenced message through the account's
     * server, with the HTML text; a forward goes to the given addresses.
     */
    public void sendReply(Account account, MessageReference reference, MimeHeader.ReplyType type, String html,
                          Address[] to, Address[] cc, Address[] bcc) throws MessagingException {
        send(account, html, to, cc, bcc, "In-Reply-To", reference.getUid(), "Reply_Type", type.toString());
    }
    /** A screen that hears of every account's folder changes while it is shown. */
    public void addListener(MessagingListener listener) {
        mListeners.add(listener);
    }

    public void removeListener(MessagingListener listener) {
        mListeners.remove(listener);
    }

    /** The registered listeners and the one a call names, each once. */
    private Set<MessagingListener> listeners(MessagingListener listener) {
        Set<MessagingListener> all = new LinkedHashSet<>(mListeners);
        if (listener != null) {
            all.add(listener);
        }
        return all;
    }

    private void folderStatusChanged(Account account, String folderName, MessagingListener listener) {
        LocalStore store = account.getLocalStore();
        int unread = "K9Mail-FLAGGED".equals(folderName) ? store.getFlaggedUnreadCount() : store.getUnreadCount(folderName);
        for (MessagingListener l : listeners(listener)) {
            l.folderStatusChanged(account, folderName, unread);
        }
    }

    /** Keeps VISIBLE_LIMIT more of the folder's messages on the device and synchronizes it. */
    public void loadMoreMessages(Account account, String folderName, ActivityListener listener) {
        LocalStore store = account.getLocalStore();
        store.setVisibleLimit(folderName, store.getVisibleLimit(folderName) + VISIBLE_LIMIT);
        synchronizeMailbox(account, folderName, listener, null);
    }

    /** Tells the listener the folder's unread count (the flagged pseudo-folder: its unread flagged mail). */
    public void getFolderUnreadMessageCount(final Account account, final String folderName, final ActivityListener listener) {
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                folderStatusChanged(account, folderName, listener);
            }
        });
    }

    /**
     * Searches the server (the named folder, or each of the account's folders) for the messages
     * with the text and flags, and keeps them in the local store, where the search's list finds
     * them.
     */
    public Future<?> searchRemoteMessages(final String accountUuid, final String folderName, final String query,
                                          final Folder.SearchCondition condition, final Set<Flag> requiredFlags,
                                          final Set<Flag> forbiddenFlags, final ActivityListener listener) {
        return mExecutor.submit(new Runnable() {
            @Override
            public void run() {
                Account account = Preferences.getPreferences(mContext).getAccount(accountUuid);
                if (listener != null) {
                    listener.remoteSearchStarted(folderName);
                }
                try {
                    LocalStore store = account.getLocalStore();
                    List<String> folders = folderName != null ? Collections.singletonList(folderName) : allFolders(store, null);
                    int found = 0;
                    for (String name : folders) {
                        Folder<? extends Message> remote = RemoteStore.getInstance(account).getFolder(name);
                        for (Message message : remote.search(query, condition, requiredFlags, forbiddenFlags)) {
                            store.storeMessage(name, message);
                            found++;
                        }
                    }
                    store.notifyChange();
                    if (listener != null) {
                        listener.remoteSearchServerQueryComplete(folderName, found, account.getRemoteSearchNumResults());
                    }
                    folderStatusChanged(account, "K9Mail-FLAGGED", listener);
                    if (listener != null) {
                        listener.remoteSearchFinished(folderName, found, account.getRemoteSearchNumResults(), null);
                    }
                } catch (Exception e) {
                    if (listener != null) {
                        listener.remoteSearchFailed(folderName, e.getMessage());
                        listener.remoteSearchFinished(folderName, 0, account.getRemoteSearchNumResults(), null);
                    }
                }
            }
        });
    }

    private static List<String> allFolders(LocalStore store, String parentId) {
        List<String> names = new ArrayList<>();
        for (String name : store.getFolderNames(parentId)) {
            // a folder made here (the outbox) has no server id: the server has no such folder to search
            String folderId = store.getFolderIds(name)[0];
            if (folderId != null) {
                names.add(name);
                names.addAll(allFolders(store, folderId));
            }
        }
        return names;
    }

    /** Keeps the messages a remote search found beyond its first page in the local store. */
    public void loadSearchResults(final Account account, final String folderName, final List<Message> messages,
                                  final ActivityListener listener) {
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                LocalStore store = account.getLocalStore();
                for (Message message : messages) {
                    store.storeMessage(folderName, message);
                }
                store.notifyChange();
                if (listener != null) {
                    listener.remoteSearchFinished(folderName, messages.size(), account.getRemoteSearchNumResults(), null);
                }
            }
        });
    }

    /** Sets the flag of the messages of these local ids, in the background. */
    public void setFlag(final Account account, final List<Long> messageIds, final Flag flag, final boolean value) {
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                for (Map.Entry<String, List<String>> entry : account.getLocalStore().getUidsByFolder(messageIds).entrySet()) {
                    try {
                        setFlagSync(account, entry.getKey(), entry.getValue(), flag, value);
                    } catch (MessagingException e) {
                        android.util.Log.e("MailSDK", "setFlag failed", e);
                    }
                    folderStatusChanged(account, entry.getKey(), null);
                }
            }
        });
    }

    /** Marks every message of the folder read. */
    public void markAllMessagesRead(Account account, String folderName) {
        List<Long> ids = new ArrayList<>();
        try (android.database.Cursor cursor = account.getLocalStore().queryMessages(new String[]{"id"},
                "folder_name = ? AND read = 0", new String[]{folderName}, null)) {
            while (cursor.moveToNext()) {
                ids.add(cursor.getLong(0));
            }
        }
        setFlag(account, ids, Flag.SEEN, true);
    }

    /** Deletes the messages on the server (it moves them to its trash) and from the device, in the background. */
    public void deleteMessages(final List<MessageReference> messages, final ActivityListener listener) {
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                for (Map.Entry<String, List<MessageReference>> entry : byFolder(messages).entrySet()) {
                    Account account = Preferences.getPreferences(mContext).getAccount(entry.getValue().get(0).getAccountUuid());
                    String folderName = entry.getValue().get(0).getFolderName();
                    try {
                        Folder<Message> remote = RemoteStore.getInstance(account).getFolder(folderName);
                        List<Message> remoteMessages = new ArrayList<>();
                        List<String> uids = new ArrayList<>();
                        for (MessageReference reference : entry.getValue()) {
                            remoteMessages.add(remote.getMessage(reference.getUid()));
                            uids.add(reference.getUid());
                        }
                        remote.open(Folder.OPEN_MODE_RW);
                        try {
                            remote.delete(remoteMessages, account.getTrashFolderName());
                        } finally {
                            remote.close();
                        }
                        account.getLocalStore().deleteMessages(folderName, uids);
                        account.getLocalStore().notifyChange();
                    } catch (MessagingException e) {
                        android.util.Log.e("MailSDK", "deleteMessages failed", e);
                    }
                    folderStatusChanged(account, folderName, listener);
                }
            }
        });
    }

    private static Map<String, List<MessageReference>> byFolder(List<MessageReference> messages) {
        Map<String, List<MessageReference>> map = new HashMap<>();
        for (MessageReference reference : messages) {
            String key = reference.getAccountUuid() + ":" + reference.getFolderName();
            List<MessageReference> list = map.get(key);
            if (list == null) {
                list = new ArrayList<>();
                map.put(key, list);
            }
            list.add(reference);
        }
        return map;
    }

    /** Clears the account's new-mail notifications (this app posts none). */
    public void cancelNotificationsForAccount(Account account) {
    }

    /** A message can be moved or copied once it is on the server (a uid the server gave). */
    public boolean isMoveCapable(MessageReference message) {
        return message.getUid() != null && !message.getUid().startsWith("K9LOCAL:");
    }

    public boolean isCopyCapable(MessageReference message) {
        return isMoveCapable(message);
    }

    public void moveMessages(Account account, String srcFolder, List<MessageReference> messages, String destFolder) {
        moveOrCopyMessages(account, srcFolder, messages, destFolder, false);
    }

    public void copyMessages(Account account, String srcFolder, List<MessageReference> messages, String destFolder) {
        moveOrCopyMessages(account, srcFolder, messages, destFolder, true);
    }

    /** Moves or copies on the server in the background; the moved messages leave the source folder here too. */
    private void moveOrCopyMessages(final Account account, final String srcFolder, final List<MessageReference> messages,
                                    final String destFolder, final boolean copy) {
        mExecutor.execute(new Runnable() {
            @Override
            @SuppressWarnings("unchecked")
            public void run() {
                try {
                    RemoteStore store = RemoteStore.getInstance(account);
                    Folder<Message> remote = store.getFolder(srcFolder);
                    List<Message> remoteMessages = new ArrayList<>();
                    List<String> uids = new ArrayList<>();
                    for (MessageReference reference : messages) {
                        remoteMessages.add(remote.getMessage(reference.getUid()));
                        uids.add(reference.getUid());
                    }
                    remote.open(Folder.OPEN_MODE_RW);
                    try {
                        if (copy) {
                            remote.copyMessages(remoteMessages, store.getFolder(destFolder));
                        } else {
                            remote.moveMessages(remoteMessages, store.getFolder(destFolder));
                        }
                    } finally {
                        remote.close();
                    }
                    if (!copy) {
                        account.getLocalStore().deleteMessages(srcFolder, uids);
                        account.getLocalStore().notifyChange();
                    }
                } catch (MessagingException e) {
                    android.util.Log.e("MailSDK", "move or copy failed", e);
                }
                folderStatusChanged(account, srcFolder, null);
            }
        });
    }
}
