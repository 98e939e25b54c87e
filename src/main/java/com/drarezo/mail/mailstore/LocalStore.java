package com.drarezo.mail.mailstore;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.drarezo.mail.Account;
import com.drarezo.mail.Preferences;
import com.drarezo.mail.activity.FolderInfoHolder;
import com.drarezo.mail.entity.Element;
import com.drarezo.mail.controller.MessagingController;
import com.drarezo.mail.provider.EmailProvider;
import com.melletix.k9.mail.Address;
import com.melletix.k9.mail.Flag;
import com.melletix.k9.mail.Message;
import com.melletix.k9.mail.MessagingException;
import com.melletix.k9.mail.Part;
import com.melletix.k9.mail.internet.MessageExtractor;
import com.melletix.k9.mail.internet.MimeUtility;
import com.melletix.k9.mail.internet.TextBody;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * An account's mail on the device: a SQLite database "<uuid>.db" with its folders and messages.
 */
public class LocalStore {
    private static final Map<String, LocalStore> sInstances = new HashMap<>();
    /**
     * The message list's rows (MessageTable.THREADED_PROJECTION): each message with its folder's
     * name and the account's uuid; the preview is the text of the HTML body.
     */
    private static final String MESSAGE_ROWS = "(SELECT m.id AS id, m.uid AS uid, m.date AS internal_date,"
            + " m.subject AS subject, m.date AS date, m.sender_list AS sender_list, m.to_list AS to_list,"
            + " m.cc_list AS cc_list, m.read AS read, m.flagged AS flagged, 0 AS answered, 0 AS forwarded,"
            + " m.attachment_count AS attachment_count, m.folder_id AS folder_id,"
            + " CASE WHEN m.preview IS NULL THEN 'none' ELSE 'text' END AS preview_type, m.preview AS preview,"
            + " m.id AS thread_root, ? AS account_uuid, f.name AS folder_name, 1 AS thread_count"
            + " FROM messages m JOIN folders f ON m.folder_id = f.id)";

    private final SQLiteOpenHelper mHelper;
    private final Context mContext;
    private final String mUuid;

    private LocalStore(Context context, String uuid) {
        mContext = context;
        mUuid = uuid;
        mHelper = new SQLiteOpenHelper(context, uuid + ".db", null, 2) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE folders (id INTEGER PRIMARY KEY, name TEXT UNIQUE, folder_id TEXT,"
                        + " parent_id TEXT, total_count INTEGER DEFAULT 0, unread_count INTEGER DEFAULT 0,"
                        + " visible_limit INTEGER DEFAULT " + MessagingController.VISIBLE_LIMIT + ", last_selected TEXT)");
                db.execSQL("CREATE TABLE messages (id INTEGER PRIMARY KEY, folder_id INTEGER, uid TEXT, subject TEXT,"
                        + " sender_list TEXT, to_list TEXT, cc_list TEXT, date INTEGER, read INTEGER DEFAULT 0,"
                        + " flagged INTEGER DEFAULT 0, attachment_count INTEGER DEFAULT 0, html TEXT, preview TEXT,"
                        + " UNIQUE (folder_id, uid))");
                db.execSQL("CREATE TABLE attachments (id INTEGER PRIMARY KEY, message_id INTEGER, name TEXT, mime_type TEXT,"
                        + " size INTEGER, link TEXT)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                db.execSQL("ALTER TABLE folders ADD COLUMN visible_limit INTEGER DEFAULT " + MessagingController.VISIBLE_LIMIT);
                db.execSQL("ALTER TABLE folders ADD COLUMN last_selected TEXT");
                db.execSQL("ALTER TABLE messages ADD COLUMN preview TEXT");
                db.execSQL("CREATE TABLE IF NOT EXISTS attachments (id INTEGER PRIMARY KEY, message_id INTEGER, name TEXT,"
                        + " mime_type TEXT, size INTEGER, link TEXT)");
            }
        };
    }

    public static synchronized LocalStore getInstance(Account account, Context context) {
        LocalStore store = sInstances.get(account.getUuid());
        if (store == null) {
            store = new LocalStore(context.getApplicationContext(), account.getUuid());
            sInstances.put(account.getUuid(), store);
        }
        return store;
    }

    /** Closes and deletes the account's database. */
    public static synchronized void delete(Account account, Context context) {
        LocalStore store = sInstances.remove(account.getUuid());
        if (store != null) {
            store.mHelper.close();
        }
        context.deleteDatabase(account.getUuid() + ".db");
    }

    SQLiteDatabase getDatabase() {
        return mHelper.getWritableDatabase();
    }

    /** Unread messages of the folder stored here. */
    public int getUnreadCount(String folderName) {
        try (Cursor cursor = getDatabase().rawQuery("SELECT COUNT(*) FROM messages m JOIN folders f ON m.folder_id = f.id"
                + " WHERE f.name = ? AND m.read = 0", new String[]{String.valueOf(folderName)})) {
            return cursor.moveToFirst() ? cursor.getInt(0) : 0;
        }
    }

    /** Adds the folder (name: the store's internal name) or updates its server id and parent. */
    public void saveFolder(String name, String folderId, String parentId) {
        ContentValues values = new ContentValues();
        values.put("folder_id", folderId);
        values.put("parent_id", parentId);
        if (getDatabase().update("folders", values, "name = ?", new String[]{name}) == 0) {
            values.put("name", name);
            getDatabase().insert("folders", null, values);
        }
    }

    /** The folder of this name (not yet opened). */
    public LocalFolder getFolder(String name) {
        return new LocalFolder(this, name);
    }

    /** The names of the folders stored here whose parent has the given server id (null: the top folders). */
    public List<String> getFolderNames(String parentId) {
        List<String> names = new ArrayList<>();
        try (Cursor cursor = parentId == null
                ? getDatabase().rawQuery("SELECT name FROM folders WHERE parent_id IS NULL ORDER BY id", null)
                : getDatabase().rawQuery("SELECT name FROM folders WHERE parent_id = ? ORDER BY id", new String[]{parentId})) {
            while (cursor.moveToNext()) {
                names.add(cursor.getString(0));
            }
        }
        return names;
    }

    /** The server's folders kept here, in the order they came (folders made on the device, such as the outbox, left out). */
    public List<LocalFolder> getPersonalNamespaces() {
        List<LocalFolder> folders = new ArrayList<>();
        try (Cursor cursor = getDatabase().rawQuery("SELECT name FROM folders WHERE folder_id IS NOT NULL ORDER BY id", null)) {
            while (cursor.moveToNext()) {
                folders.add(getFolder(cursor.getString(0)));
            }
        }
        return folders;
    }

    /** The folder picker's rows (entity.Element, not yet placed in its tree) of the subfolders of the folder with this server id. */
    public List<Element> getFolders(String parentId) throws MessagingException {
        Account account = Preferences.getPreferences(mContext).getAccount(mUuid);
        List<Element> elements = new ArrayList<>();
        for (String name : getFolderNames(parentId)) {
            LocalFolder folder = getFolder(name);
            elements.add(new Element(name, 0, 0, -1, false, false, new FolderInfoHolder(mContext, folder, account), parentId));
        }
        return elements;
    }

    /** Keeps the server's counts of the folder. */
    public void setFolderCounts(String name, int total, int unread) {
        ContentValues values = new ContentValues();
        values.put("total_count", total);
        values.put("unread_count", unread);
        getDatabase().update("folders", values, "name = ?", new String[]{name});
    }

    /** The server's total and unread counts of the folder as last kept ({0, 0} when unknown). */
    public int[] getFolderCounts(String name) {
        try (Cursor cursor = getDatabase().rawQuery("SELECT total_count, unread_count FROM folders WHERE name = ?", new String[]{name})) {
            return cursor.moveToFirst() ? new int[]{cursor.getInt(0), cursor.getInt(1)} : new int[]{0, 0};
        }
    }

    private long folderKey(String name) {
        try (Cursor cursor = getDatabase().rawQuery("SELECT id FROM folders WHERE name = ?", new String[]{name})) {
            if (cursor.moveToFirst()) {
                return cursor.getLong(0);
            }
        }
        saveFolder(name, null, null);
        return folderKey(name);
    }

    /** Stores the message (envelope, flags, HTML text) in the folder, updating an earlier copy of its uid. */
    public void storeMessage(String folderName, Message message) {
        List<Part> viewables = new ArrayList<>();
        List<Part> attachments = new ArrayList<>();
        MessageExtractor.findViewablesAndAttachments(message, viewables, attachments);
        StringBuilder html = new StringBuilder();
        for (Part part : viewables) {
            if (part.getBody() instanceof TextBody) {
                html.append(((TextBody) part.getBody()).getText());
            }
        }
        ContentValues values = new ContentValues();
        values.put("folder_id", folderKey(folderName));
        values.put("uid", message.getUid());
        values.put("subject", message.getSubject());
        values.put("sender_list", Address.toEncodedString(message.getFrom()));
        values.put("to_list", Address.toEncodedString(message.getRecipients(Message.RecipientType.TO)));
        values.put("cc_list", Address.toEncodedString(message.getRecipients(Message.RecipientType.CC)));
        values.put("date", message.getSentDate() == null ? 0 : message.getSentDate().getTime());
        values.put("read", message.isSet(Flag.SEEN) ? 1 : 0);
        values.put("flagged", message.isSet(Flag.FLAGGED) ? 1 : 0);
        values.put("attachment_count", attachments.size());
        values.put("html", html.toString());
        values.put("preview", android.text.Html.fromHtml(html.toString()).toString().replace('\uFFFC', ' ').trim());
        // updated in place, so that the row keeps its id (the message lists flag and delete by id); a new row gets
        // its attachments
        if (getDatabase().update("messages", values, "folder_id = ? AND uid = ?",
                new String[]{String.valueOf(values.getAsLong("folder_id")), message.getUid()}) > 0) {
            return;
        }
        deleteOrphanAttachments();
        long id = getDatabase().insert("messages", null, values);
        for (Part part : attachments) {
            String name = MimeUtility.getHeaderParameter(MimeUtility.unfoldAndDecode(part.getDisposition()), "filename");
            if (name == null) {
                name = MimeUtility.getHeaderParameter(MimeUtility.unfoldAndDecode(part.getContentType()), "name");
            }
            String size = MimeUtility.getHeaderParameter(MimeUtility.unfoldAndDecode(part.getDisposition()), "size");
            ContentValues attachment = new ContentValues();
            attachment.put("message_id", id);
            attachment.put("name", name);
            attachment.put("mime_type", MimeUtility.isDefaultMimeType(part.getMimeType())
                    ? MimeUtility.getMimeTypeByExtension(name) : part.getMimeType());
            long length = 0;
            try {
                length = size == null ? 0 : Long.parseLong(size);
            } catch (NumberFormatException e) {
                length = 0;
            }
            attachment.put("size", length);
            attachment.put("link", part.getServerExtra());
            getDatabase().insert("attachments", null, attachment);
        }
    }

    /** The folder's message of this uid as stored here, with its attachments; null when it is not here. */
    public LocalMessage getMessage(String folderName, String uid) {
        LocalFolder folder = new LocalFolder(this, folderName);
        try (Cursor cursor = getDatabase().rawQuery("SELECT id, subject, sender_list, to_list, cc_list, date, read, flagged, html"
                + " FROM messages WHERE folder_id = ? AND uid = ?", new String[]{String.valueOf(folderKey(folderName)), uid})) {
            if (!cursor.moveToFirst()) {
                return null;
            }
            LocalMessage message = new LocalMessage(folder, uid, cursor.getLong(0), cursor.getString(1), Address.parse(cursor.getString(2)),
                    Address.parse(cursor.getString(3)), Address.parse(cursor.getString(4)), cursor.getLong(5),
                    cursor.getInt(6) == 1, cursor.getInt(7) == 1, cursor.getString(8));
            try (Cursor parts = getDatabase().rawQuery("SELECT id, name, mime_type, size, link FROM attachments WHERE message_id = ? ORDER BY id",
                    new String[]{String.valueOf(cursor.getLong(0))})) {
                while (parts.moveToNext()) {
                    message.addAttachment(new LocalPart(message, parts.getLong(0), parts.getString(1), parts.getString(2),
                            parts.getLong(3), parts.getString(4), getAttachmentFile(parts.getLong(0))));
                }
            }
            return message;
        }
    }

    /** Where the content of the attachment of this id is kept once it is downloaded. */
    public java.io.File getAttachmentFile(long attachmentId) {
        java.io.File dir = new java.io.File(mContext.getFilesDir(), "attachments/" + mUuid);
        dir.mkdirs();
        return new java.io.File(dir, String.valueOf(attachmentId));
    }

    /** Deletes the folder's messages of these uids (and their attachments) from the device. */
    public void deleteMessages(String folderName, Collection<String> uids) {
        long folder = folderKey(folderName);
        for (String uid : uids) {
            getDatabase().delete("messages", "folder_id = ? AND uid = ?", new String[]{String.valueOf(folder), uid});
        }
        deleteOrphanAttachments();
    }

    private void deleteOrphanAttachments() {
        try (Cursor cursor = getDatabase().rawQuery("SELECT id FROM attachments WHERE message_id NOT IN (SELECT id FROM messages)", null)) {
            while (cursor.moveToNext()) {
                getAttachmentFile(cursor.getLong(0)).delete();
            }
        }
        getDatabase().delete("attachments", "message_id NOT IN (SELECT id FROM messages)", null);
    }

    public String getAccountUuid() {
        return mUuid;
    }

    /** The message list's rows of this account, for EmailProvider (columns of MessageTable.THREADED_PROJECTION). */
    public Cursor queryMessages(String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        List<String> args = new ArrayList<>();
        args.add(mUuid);
        if (selectionArgs != null) {
            args.addAll(java.util.Arrays.asList(selectionArgs));
        }
        return getDatabase().rawQuery("SELECT " + android.text.TextUtils.join(", ", projection) + " FROM " + MESSAGE_ROWS
                + (android.text.TextUtils.isEmpty(selection) ? "" : " WHERE " + selection)
                + (android.text.TextUtils.isEmpty(sortOrder) ? "" : " ORDER BY " + sortOrder), args.toArray(new String[0]));
    }

    /** Tells the message lists of this account that its messages changed. */
    public void notifyChange() {
        mContext.getContentResolver().notifyChange(EmailProvider.getAccountUri(mUuid), null);
    }

    /** How many of the folder's newest messages are kept here. */
    public int getVisibleLimit(String folderName) {
        try (Cursor cursor = getDatabase().rawQuery("SELECT visible_limit FROM folders WHERE name = ?", new String[]{folderName})) {
            return cursor.moveToFirst() ? cursor.getInt(0) : MessagingController.VISIBLE_LIMIT;
        }
    }

    public void setVisibleLimit(String folderName, int limit) {
        ContentValues values = new ContentValues();
        values.put("visible_limit", limit);
        getDatabase().update("folders", values, "id = ?", new String[]{String.valueOf(folderKey(folderName))});
    }

    /** Keeps the folder that the folder's messages were last moved to. */
    public void setLastSelectedFolderName(String folderName, String destFolderName) {
        ContentValues values = new ContentValues();
        values.put("last_selected", destFolderName);
        getDatabase().update("folders", values, "name = ?", new String[]{folderName});
    }

    /** The folder and uid of each of these message ids, by folder name. */
    public Map<String, List<String>> getUidsByFolder(List<Long> ids) {
        Map<String, List<String>> result = new java.util.LinkedHashMap<>();
        for (Long id : ids) {
            try (Cursor cursor = getDatabase().rawQuery("SELECT f.name, m.uid FROM messages m JOIN folders f ON m.folder_id = f.id"
                    + " WHERE m.id = ?", new String[]{String.valueOf(id)})) {
                if (cursor.moveToFirst()) {
                    List<String> uids = result.get(cursor.getString(0));
                    if (uids == null) {
                        uids = new ArrayList<>();
                        result.put(cursor.getString(0), uids);
                    }
                    uids.add(cursor.getString(1));
                }
            }
        }
        return result;
    }

    /** Unread messages stored here that are flagged, in any folder (the flagged pseudo-folder's count). */
    public int getFlaggedUnreadCount() {
        try (Cursor cursor = getDatabase().rawQuery("SELECT COUNT(*) FROM messages WHERE flagged = 1 AND read = 0", null)) {
            return cursor.moveToFirst() ? cursor.getInt(0) : 0;
        }
    }

    /** The folder's server id and parent id ({null, null} when unknown). */
    public String[] getFolderIds(String name) {
        try (Cursor cursor = getDatabase().rawQuery("SELECT folder_id, parent_id FROM folders WHERE name = ?", new String[]{name})) {
            return cursor.moveToFirst() ? new String[]{cursor.getString(0), cursor.getString(1)} : new String[2];
        }
    }

    /** Deletes the folder's messages whose uids are not given (gone from the server). */
    public void keepOnly(String folderName, Collection<String> uids) {
        long folder = folderKey(folderName);
        for (String uid : getMessageUids(folderName)) {
            if (!uids.contains(uid)) {
                getDatabase().delete("messages", "folder_id = ? AND uid = ?", new String[]{String.valueOf(folder), uid});
            }
        }
    }

    /** The uids of the folder's messages, newest first. */
    public List<String> getMessageUids(String folderName) {
        List<String> uids = new ArrayList<>();
        try (Cursor cursor = getDatabase().rawQuery("SELECT uid FROM messages WHERE folder_id = ? ORDER BY date DESC, id DESC",
                new String[]{String.valueOf(folderKey(folderName))})) {
            while (cursor.moveToNext()) {
                uids.add(cursor.getString(0));
            }
        }
        return uids;
    }

    /** Sets SEEN (read) or FLAGGED on the folder's messages of these uids; other flags are not kept here. */
    public void setFlag(String folderName, List<String> uids, Flag flag, boolean value) {
        String column = flag == Flag.SEEN ? "read" : flag == Flag.FLAGGED ? "flagged" : null;
        if (column == null) {
            return;
        }
        ContentValues values = new ContentValues();
        values.put(column, value ? 1 : 0);
        long folder = folderKey(folderName);
        for (String uid : uids) {
            getDatabase().update("messages", values, "folder_id = ? AND uid = ?", new String[]{String.valueOf(folder), uid});
        }
    }

    /**
     * The distinct senders and recipients of the messages stored here, newest message first,
     * leaving out the given own address; an address keeps the first name it comes with.
     */
    public List<Address> getContactAddresses(String ownAddress) {
        Map<String, Address> contacts = new java.util.LinkedHashMap<>();
        try (Cursor cursor = getDatabase().rawQuery("SELECT sender_list, to_list, cc_list FROM messages ORDER BY date DESC, id DESC", null)) {
            while (cursor.moveToNext()) {
                for (int i = 0; i < 3; i++) {
                    for (Address address : Address.parse(cursor.getString(i))) {
                        String key = address.getAddress().toLowerCase(java.util.Locale.US);
                        if (!key.equalsIgnoreCase(String.valueOf(ownAddress)) && !contacts.containsKey(key)) {
                            contacts.put(key, address);
                        }
                    }
                }
            }
        }
        return new ArrayList<>(contacts.values());
    }
}
