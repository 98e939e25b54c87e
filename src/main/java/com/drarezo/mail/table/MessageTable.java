package com.drarezo.mail.table;

/**
 * Columns of the message list that EmailProvider serves (account/<uuid>/messages), in the order
 * the list reads them by index.
 */
public class MessageTable {
    public static final String[] THREADED_PROJECTION = {
            "id", "uid", "internal_date", "subject", "date", "sender_list", "to_list", "cc_list", "read",
            "flagged", "answered", "forwarded", "attachment_count", "folder_id", "preview_type", "preview",
            "thread_root", "account_uuid", "folder_name", "thread_count"
    };
}
