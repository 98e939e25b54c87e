/*
 * Builds the compose screen. onCreate wires the recipient view to its presenter, registers with
 * EventBus for chip events, and fills the recipients from a mailto: Uri or, for a reply or
 * forward, from the stored message. The presenter checks the recipients and takes the contact
 * picker's results, which arrive through onActivityResult. send reads the fields on the main
 * thread, hands them to MessagingController on an I/O thread and closes the screen on success.
 * mSending blocks a second send, and the activity disposes it when destroyed.
 */
package com.melletix.k9.activity;

import android.app.PendingIntent;
import android.content.Intent;
import android.content.IntentSender;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.drarezo.mail.Account;
import com.drarezo.mail.Preferences;
import com.drarezo.mail.activity.MessageReference;
import com.drarezo.mail.mailstore.LocalMessage;
import com.melletix.k9.mail.internet.MimeHeader;
import com.drarezo.mail.controller.MessagingController;
import com.melletix.k9.R;
import com.melletix.k9.activity.compose.RecipientMvpView;
import com.melletix.k9.activity.compose.RecipientPresenter;
import com.melletix.k9.mail.Address;
import com.melletix.k9.mail.Message;
import com.melletix.k9.midea.ContactActivity;
import com.melletix.k9.midea.MailEvent;
import com.melletix.k9.midea.ToastUtil;
import com.melletix.k9.view.RecipientSelectView;

import java.util.List;
import java.util.concurrent.Callable;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * The mail composer. It answers mailto: (MailUtil.sendMail: the address, with the name in
 * EXTRA_TITLE, goes into To); RecipientMvpView and RecipientPresenter run the To / Cc / Bcc
 * fields, whose add-contact buttons open the contact picker; send checks the fields and hands
 * the mail to the default account's server. A field rests as its one-line summary and opens as
 * chips for editing.
 */
public class MessageCompose extends AppCompatActivity {
    /**
     * Intent actions that pick the reply type when EXTRA_MESSAGE_REFERENCE is present; any other
     * action with a reference is handled as a plain reply.
     */
    public static final String ACTION_REPLY = "com.melletix.k9.intent.action.REPLY";
    public static final String ACTION_REPLY_ALL = "com.melletix.k9.intent.action.REPLY_ALL";
    public static final String ACTION_FORWARD = "com.melletix.k9.intent.action.FORWARD";
    /**
     * The extra holding the answered message's reference in the string form MessageReference.parse
     * reads.
     */
    public static final String EXTRA_MESSAGE_REFERENCE = "message_reference";
    /** The message answered (reply, reply all, forward), and how; null for a new mail. */
    private MessageReference mReference;
    /**
     * Set only when mReference is not null.
     */
    private MimeHeader.ReplyType mReplyType;
    private RecipientMvpView mRecipientView;
    private RecipientPresenter mRecipientPresenter;
    private EditText mSubject;
    private EditText mMessage;
    /**
     * Non-null while a send runs and after it succeeds; it goes back to null only on failure.
     */
    private Disposable mSending;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.message_compose);
        mRecipientView = new RecipientMvpView(this);
        mRecipientPresenter = new RecipientPresenter(mRecipientView);
        // Registered before any chip can be added, and paired with the unregister in onDestroy.
        EventBus.getDefault().register(this);
        mSubject = (EditText) findViewById(R.id.subject);
        mMessage = (EditText) findViewById(R.id.message_content);
        findViewById(R.id.send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                send();
            }
        });
        Uri data = getIntent().getData();
        // Only on a fresh start, so the mailto: addresses are not added a second time when the
        // activity is recreated.
        if (savedInstanceState == null && data != null && "mailto".equalsIgnoreCase(data.getScheme())) {
            String to = data.getSchemeSpecificPart();
            Address[] addresses = Address.parse(to.contains("?") ? to.substring(0, to.indexOf('?')) : to);
            String name = getIntent().getStringExtra(Intent.EXTRA_TITLE);
            RecipientSelectView.Recipient[] recipients = new RecipientSelectView.Recipient[addresses.length];
            for (int i = 0; i < addresses.length; i++) {
                // The name from EXTRA_TITLE replaces the address's own name only when exactly one
                // address was given and the name is not empty.
                recipients[i] = new RecipientSelectView.Recipient(addresses.length == 1 && !TextUtils.isEmpty(name)
                        ? new Address(addresses[i].getAddress(), name) : addresses[i]);
            }
            mRecipientView.addRecipients(Message.RecipientType.TO, recipients);
        }
        // A null result means a new mail, and the reply type then stays null.
        mReference = MessageReference.parse(getIntent().getStringExtra(EXTRA_MESSAGE_REFERENCE));
        if (mReference != null) {
            String action = getIntent().getAction();
            // ACTION_REPLY_ALL gives REPLY_ALL, while ACTION_REPLY or any other action gives
            // REPLY.
            mReplyType = ACTION_FORWARD.equals(action) ? MimeHeader.ReplyType.FORWARD
                    : ACTION_REPLY_ALL.equals(action) ? MimeHeader.ReplyType.REPLY_ALL : MimeHeader.ReplyType.REPLY;
            if (savedInstanceState == null) {
                // Fields are filled only on a fresh start, so a recreated screen does not get the
                // subject prefix and recipients twice.
                answer();
            }
        }
    }

    /**
     * Fills the fields from the answered message: a reply goes to its sender (reply all: and to its other
     * recipients but this account), with "Re: " before its subject; a forward has "Fw: " and no recipients.
     * The server quotes the message below the text.
     */
    private void answer() {
        // An unknown account, or a message missing from the local store, leaves the fields empty.
        Account account = Preferences.getPreferences(this).getAccount(mReference.getAccountUuid());
        LocalMessage message = account == null ? null
                : account.getLocalStore().getMessage(mReference.getFolderName(), mReference.getUid());
        if (message == null) {
            return;
        }
        // String.valueOf turns a null subject into the text "null".
        String subject = String.valueOf(message.getSubject());
        if (mReplyType == MimeHeader.ReplyType.FORWARD) {
            // The check ignores case and looks only at the first letters, so "FW: x" and "Fwd: x"
            // stay as they are, while "Meeting" becomes "Fw: Meeting".
            mSubject.setText(subject.toLowerCase(java.util.Locale.US).startsWith("fw") ? subject : "Fw: " + subject);
            return;
        }
        mSubject.setText(subject.toLowerCase(java.util.Locale.US).startsWith("re:") ? subject : "Re: " + subject);
        // The sender list is filtered as well, so a reply to one's own mail leaves To empty.
        mRecipientView.addRecipients(Message.RecipientType.TO, recipients(message.getFrom(), account.getEmail()));
        if (mReplyType == MimeHeader.ReplyType.REPLY_ALL) {
            // Reply all adds the original To list to To and the original Cc list to Cc, each
            // without this account's address.
            mRecipientView.addRecipients(Message.RecipientType.TO, recipients(message.getRecipients(Message.RecipientType.TO), account.getEmail()));
            mRecipientView.addRecipients(Message.RecipientType.CC, recipients(message.getRecipients(Message.RecipientType.CC), account.getEmail()));
        }
    }

    /**
     * Drops every address equal to own, ignoring case, and keeps the rest in their order.
     */
    private static RecipientSelectView.Recipient[] recipients(Address[] addresses, String own) {
        List<RecipientSelectView.Recipient> recipients = new java.util.ArrayList<>();
        for (Address address : addresses) {
            if (!address.getAddress().equalsIgnoreCase(own)) {
                recipients.add(new RecipientSelectView.Recipient(address));
            }
        }
        return recipients.toArray(new RecipientSelectView.Recipient[0]);
    }

    /**
     * EventBus calls this for each ChipAddedEvent posted while the activity is registered.
     */
    @Subscribe
    public void onEvent(MailEvent.ChipAddedEvent event) {
        mRecipientPresenter.onChipsAdded();
    }

    /**
     * The result comes back with requestCode through onActivityResult, where the presenter gets
     * the first chance at it.
     */
    public void showContactPicker(int requestCode) {
        startActivityForResult(new Intent(this, ContactActivity.class), requestCode);
    }

    public void launchUserInteractionPendingIntent(PendingIntent pendingIntent, int requestCode) {
        try {
            // The result returns through onActivityResult, the same way as the contact picker's.
            startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, null, 0, 0, 0);
        } catch (IntentSender.SendIntentException e) {
            mRecipientView.showErrorOpenPgpUserInteractionRequired();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The presenter returns true for the results it consumed; all other results go to the
        // default handling.
        if (!mRecipientPresenter.onActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /** Sends the mail through the default account's server, then closes; a failure leaves it to try again. */
    private void send() {
        // Stops here when a send is running or has finished, or when the presenter rejects the
        // recipients.
        if (mSending != null || !mRecipientPresenter.checkRecipientsOkForSending()) {
            return;
        }
        final Account account = Preferences.getPreferences(this).getDefaultAccount();
        if (account == null) {
            ToastUtil.show(this, R.string.mail_compose_no_account, Toast.LENGTH_SHORT);
            return;
        }
        // Read on the main thread before the background call, because views must not be touched
        // from the I/O thread; the body is sent as HTML built from the edit text's styled text.
        final String subject = mSubject.getText().toString();
        final String html = Html.toHtml(mMessage.getText());
        final List<Address> to = mRecipientView.getToAddresses();
        final List<Address> cc = mRecipientView.getCcAddresses();
        final List<Address> bcc = mRecipientView.getBccAddresses();
        mSending = Observable.fromCallable(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                // A reply or forward passes the reference and the reply type but no subject; a new
                // mail passes the subject.
                if (mReference != null) {
                    MessagingController.getInstance(MessageCompose.this).sendReply(account, mReference, mReplyType, html,
                            to.toArray(new Address[0]), cc.toArray(new Address[0]), bcc.toArray(new Address[0]));
                } else {
                    MessagingController.getInstance(MessageCompose.this).sendMessage(account, subject, html,
                            to.toArray(new Address[0]), cc.toArray(new Address[0]), bcc.toArray(new Address[0]));
                }
                return true;
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Boolean>() {
            @Override
            public void accept(Boolean sent) {
                ToastUtil.show(MessageCompose.this, R.string.mail_compose_sent, Toast.LENGTH_SHORT);
                // mSending stays set, so no second send can start before the activity closes.
                finish();
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable e) {
                // Cleared so that the user can tap send again.
                mSending = null;
                ToastUtil.show(MessageCompose.this, R.string.mail_compose_send_failed, Toast.LENGTH_SHORT);
            }
        });
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        // Disposing drops the pending callbacks, so they do not show a toast or call finish after
        // the activity is destroyed.
        if (mSending != null) {
            mSending.dispose();
        }
        super.onDestroy();
    }
}
