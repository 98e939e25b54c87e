/*
 * Loads one stored message at a time for the message screen: asyncStartOrResumeLoadingMessage
 * remembers the reference and asyncReloadMessage runs the lookup on an io thread. On the main
 * thread a found message goes to onMessageDataLoadFinished and then, wrapped by
 * MessageViewInfo.create, to onMessageViewInfoLoadFinished; any failure calls
 * onMessageDataLoadFailed. Only the latest load is live, since each start disposes the previous
 * one, and both destroy methods dispose it too.
 */
package com.drarezo.mail.activity;

import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Parcelable;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.LoaderManager;

import com.drarezo.mail.Account;
import com.drarezo.mail.Preferences;
import com.drarezo.mail.mailstore.LocalMessage;
import com.drarezo.mail.mailstore.MessageViewInfo;

import java.util.concurrent.Callable;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

/**
 * Loads a message of the LocalStore for the message screen, off the main thread: first the message
 * (onMessageDataLoadFinished), then what the screen shows of it (onMessageViewInfoLoadFinished).
 */
public class MessageLoaderHelper {
    private final Context mContext;
    private final MessageLoaderCallbacks mCallback;
    /**
     * Null until the first asyncStartOrResumeLoadingMessage; asyncReloadMessage does nothing
     * before then.
     */
    private MessageReference mMessageReference;
    /**
     * The running load; disposing it stops its callbacks from firing.
     */
    private Disposable mLoading;

    public interface MessageLoaderCallbacks {
        void onMessageDataLoadFinished(LocalMessage message);

        void onMessageDataLoadFailed();

        void onMessageViewInfoLoadFinished(MessageViewInfo messageViewInfo);

        void onMessageViewInfoLoadFailed(MessageViewInfo messageViewInfo);

        void setLoadingProgress(int current, int max);

        void startIntentSenderForMessageLoaderHelper(IntentSender si, int requestCode, Intent fillIntent, int flagsMask,
                                                     int flagValues, int extraFlags);

        void onDownloadErrorMessageNotFound();

        void onDownloadErrorNetworkError();
    }

    public MessageLoaderHelper(Context context, LoaderManager loaderManager, FragmentManager fragmentManager,
                               MessageLoaderCallbacks callback) {
        // Holds the application context, not the caller's, for use on the io thread.
        mContext = context.getApplicationContext();
        mCallback = callback;
    }

    public void asyncStartOrResumeLoadingMessage(MessageReference messageReference, Parcelable cachedDecryptionResult) {
        mMessageReference = messageReference;
        asyncReloadMessage();
    }

    /** Loads the message again (after its attachments were downloaded). */
    public void asyncReloadMessage() {
        if (mMessageReference == null) {
            return;
        }
        // Disposing first means a slower earlier load can never deliver its message after this
        // newer one.
        dispose();
        // Captured in a final local so the background call uses this reference even if a later
        // start replaces the field.
        final MessageReference reference = mMessageReference;
        mLoading = Observable.fromCallable(new Callable<LocalMessage>() {
            @Override
            public LocalMessage call() throws Exception {
                Account account = Preferences.getPreferences(mContext).getAccount(reference.getAccountUuid());
                LocalMessage message = account == null ? null : account.getLocalStore().getMessage(reference.getFolderName(), reference.getUid());
                // An unknown account and a missing message both end as this exception, which
                // reaches the error consumer as onMessageDataLoadFailed.
                if (message == null) {
                    throw new IllegalStateException("No message " + reference.toIdentityString());
                }
                return message;
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<LocalMessage>() {
            @Override
            public void accept(LocalMessage message) {
                mCallback.onMessageDataLoadFinished(message);
                // The data callback runs before the view-info one, both on the main thread.
                mCallback.onMessageViewInfoLoadFinished(MessageViewInfo.create(message));
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) {
                mCallback.onMessageDataLoadFailed();
            }
        });
    }

    public void onDestroy() {
        dispose();
    }

    public void onDestroyChangingConfigurations() {
        dispose();
    }

    private void dispose() {
        if (mLoading != null) {
            mLoading.dispose();
            mLoading = null;
        }
    }
}
