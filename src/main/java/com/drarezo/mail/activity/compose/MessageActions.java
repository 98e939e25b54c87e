/*
 * Each action builds an explicit Intent for MessageCompose and starts it from the given context.
 * Reply and forward carry only the message's identity string and a compose action, and leave
 * loading the message to the composer. Editing a draft reads the draft from the account's local
 * store on the calling thread. It then passes only the draft's TO recipients, as a mailto: URI.
 */
package com.drarezo.mail.activity.compose;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Parcelable;

import com.drarezo.mail.Account;
import com.drarezo.mail.Preferences;
import com.drarezo.mail.mailstore.LocalMessage;
import com.melletix.k9.mail.Address;
import com.melletix.k9.mail.Message;

import com.drarezo.mail.activity.MessageReference;
import com.melletix.k9.activity.MessageCompose;

/** Starts the composer answering a message (reply, reply all or forward) or on a draft. */
public class MessageActions {
    public static void actionReply(Context context, MessageReference messageReference, boolean replyAll, Parcelable decryptionResult) {
        // replyAll only chooses ACTION_REPLY_ALL over ACTION_REPLY; the intent is otherwise the
        // same.
        context.startActivity(intent(context, messageReference,
                replyAll ? MessageCompose.ACTION_REPLY_ALL : MessageCompose.ACTION_REPLY));
    }

    public static void actionForward(Context context, MessageReference messageReference, Parcelable decryptionResult) {
        context.startActivity(intent(context, messageReference, MessageCompose.ACTION_FORWARD));
    }

    /**
     * Opens a draft in the composer as a new mail to the draft's recipients (the composer keeps
     * no draft text of its own).
     */
    public static void actionEditDraft(Context context, MessageReference messageReference) {
        Account account = Preferences.getPreferences(context).getAccount(messageReference.getAccountUuid());
        // With no such account, or no such message in the local store, draft is null and the
        // composer opens with no recipients.
        LocalMessage draft = account == null ? null
                : account.getLocalStore().getMessage(messageReference.getFolderName(), messageReference.getUid());
        Intent intent = new Intent(context, MessageCompose.class);
        // Only TO recipients are carried; with none, no data URI is set.
        if (draft != null && draft.getRecipients(Message.RecipientType.TO).length > 0) {
            // Address.toEncodedString joins every TO address into the recipient part of the
            // mailto: URI.
            intent.setData(Uri.parse("mailto:" + Address.toEncodedString(draft.getRecipients(Message.RecipientType.TO))));
        }
        context.startActivity(intent);
    }

    private static Intent intent(Context context, MessageReference messageReference, String action) {
        Intent intent = new Intent(context, MessageCompose.class);
        intent.setAction(action);
        // The composer finds the message again from this identity string, so the reference must
        // identify a stored message.
        intent.putExtra(MessageCompose.EXTRA_MESSAGE_REFERENCE, messageReference.toIdentityString());
        return intent;
    }
}
