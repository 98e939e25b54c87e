/*
 * Sends one composed message in the background and shows a long toast only when sending fails.
 * execute() hands the AsyncTask's work to the MessagingController's executor rather than the
 * AsyncTask pool. doInBackground points the message at the store's outbox folder and passes it to
 * the remote store. A MessagingException becomes false, which onPostExecute reads.
 */
package com.drarezo.mail.controller;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.drarezo.mail.Account;
import com.drarezo.mail.R;
import com.drarezo.mail.activity.MessageReference;
import com.drarezo.mail.helper.Contacts;
import com.melletix.k9.mail.Message;
import com.melletix.k9.mail.MessagingException;
import com.melletix.k9.mail.store.RemoteStore;

import java.util.Collections;

/** Sends a built mail through the account's server in the background. */
public class SendMessageTask extends AsyncTask<Void, Void, Boolean> {
    private final Context mContext;
    private final Account mAccount;
    private final Message mMessage;

    public SendMessageTask(Context context, Account account, Contacts contacts, Message message, Long draftId,
                           MessageReference messageReference) {
        // The application context is kept rather than the caller's, so the task holds no screen
        // context while it waits and can still show the toast afterwards.
        mContext = context.getApplicationContext();
        mAccount = account;
        mMessage = message;
    }

    /** Runs on the controller's thread, after the commands given before it. */
    public void execute() {
        executeOnExecutor(new java.util.concurrent.Executor() {
            @Override
            public void execute(Runnable command) {
                MessagingController.getInstance(mContext).execute(command);
            }
        });
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        try {
            RemoteStore store = RemoteStore.getInstance(mAccount);
            mMessage.setFolder(store.getFolder(MessagingController.OUTBOX));
            // Only MessagingException is caught. Any other exception from the store is not turned
            // into false here.
            store.sendMessages(Collections.singletonList(mMessage));
            return true;
        } catch (MessagingException e) {
            Log.e("SendMessageTask", "Failed to send message", e);
            return false;
        }
    }

    @Override
    protected void onPostExecute(Boolean sent) {
        // Boolean.TRUE.equals treats a null result like false, so anything but an explicit true
        // shows the failure toast.
        if (!Boolean.TRUE.equals(sent)) {
            Toast.makeText(mContext, R.string.mail_compose_send_failed, Toast.LENGTH_LONG).show();
        }
    }
}
