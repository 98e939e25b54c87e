package com.drarezo.mail.activity.compose;

import android.content.Context;
import android.content.Intent;
import android.os.Parcelable;

import com.drarezo.mail.activity.MessageReference;
import com.melletix.k9.activity.MessageCompose;

/** Starts the composer answering a message: reply, reply all or forward. */
public class MessageActions {
    public static void actionReply(Context context, MessageReference messageReference, boolean replyAll, Parcelable decryptionResult) {
        context.startActivity(intent(context, messageReference,
                replyAll ? MessageCompose.ACTION_REPLY_ALL : MessageCompose.ACTION_REPLY));
    }

    public static void actionForward(Context context, MessageReference messageReference, Parcelable decryptionResult) {
        context.startActivity(intent(context, messageReference, MessageCompose.ACTION_FORWARD));
    }

    private static Intent intent(Context context, MessageReference messageReference, String action) {
        Intent intent = new Intent(context, MessageCompose.class);
        intent.setAction(action);
        intent.putExtra(MessageCompose.EXTRA_MESSAGE_REFERENCE, messageReference.toIdentityString());
        return intent;
    }
}
