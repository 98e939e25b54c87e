/*
 * Value type for one message address that converts to and from a single string, so it can travel
 * in an intent extra; equals and hashCode both cover uuid, folder, uid and flag, so equal
 * references hash alike.
 */
package com.drarezo.mail.activity;

import android.net.Uri;
import android.text.TextUtils;

import com.melletix.k9.mail.Flag;

/**
 * Names one message of an account: account uuid, folder name and uid, with an optional flag (ANSWERED: sync the
 * inbox before showing it). toIdentityString / parse carry it in an intent extra.
 */
public class MessageReference {
    private static final String IDENTITY_PREFIX = "!:";
    private final String accountUuid;
    private final String folderName;
    private final String uid;
    private final Flag flag;

    public MessageReference(String accountUuid, String folderName, String uid, Flag flag) {
        this.accountUuid = accountUuid;
        this.folderName = folderName;
        this.uid = uid;
        this.flag = flag;
    }

    /** The reference from its identity string; null for anything else. */
    public static MessageReference parse(String identity) {
        if (identity == null || !identity.startsWith(IDENTITY_PREFIX)) {
            return null;
        }
        // Limit -1 keeps trailing empty tokens, so an empty uid still yields three tokens; e.g.
        // "!:acc:INBOX:42:ANSWERED" splits into acc, INBOX, 42 and ANSWERED.
        String[] tokens = identity.substring(IDENTITY_PREFIX.length()).split(":", -1);
        if (tokens.length < 3) {
            return null;
        }
        // An empty fourth token counts as no flag; a name that is not a Flag constant makes
        // valueOf throw IllegalArgumentException.
        Flag flag = tokens.length > 3 && !TextUtils.isEmpty(tokens[3]) ? Flag.valueOf(tokens[3]) : null;
        return new MessageReference(Uri.decode(tokens[0]), Uri.decode(tokens[1]), Uri.decode(tokens[2]), flag);
    }

    public String toIdentityString() {
        // Each part is URI-encoded, which escapes ':', so a colon inside a folder name cannot
        // shift the tokens that parse reads back.
        return IDENTITY_PREFIX + Uri.encode(accountUuid) + ":" + Uri.encode(folderName) + ":" + Uri.encode(uid)
                + (flag == null ? "" : ":" + flag.name());
    }

    /**
     * Compares the three location parts only, ignoring the flag.
     */
    public boolean equals(String accountUuid, String folderName, String uid) {
        return TextUtils.equals(this.accountUuid, accountUuid) && TextUtils.equals(this.folderName, folderName)
                && TextUtils.equals(this.uid, uid);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof MessageReference && ((MessageReference) o).equals(accountUuid, folderName, uid)
                && ((MessageReference) o).flag == flag;
    }

    @Override
    public int hashCode() {
        return toIdentityString().hashCode();
    }

    public String getAccountUuid() {
        return accountUuid;
    }

    public String getFolderName() {
        return folderName;
    }

    public String getUid() {
        return uid;
    }

    public Flag getFlag() {
        return flag;
    }
}
