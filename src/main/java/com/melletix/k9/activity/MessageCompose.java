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
    private RecipientMvpView mRecipientView;
    private RecipientPresenter mRecipientPresenter;
    private EditText mSubject;
    private EditText mMessage;
    private Disposable mSending;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.message_compose);
        mRecipientView = new RecipientMvpView(this);
        mRecipientPresenter = new RecipientPresenter(mRecipientView);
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
        if (savedInstanceState == null && data != null && "mailto".equalsIgnoreCase(data.getScheme())) {
            String to = data.getSchemeSpecificPart();
            Address[] addresses = Address.parse(to.contains("?") ? to.substring(0, to.indexOf('?')) : to);
            String name = getIntent().getStringExtra(Intent.EXTRA_TITLE);
            RecipientSelectView.Recipient[] recipients = new RecipientSelectView.Recipient[addresses.length];
            for (int i = 0; i < addresses.length; i++) {
                recipients[i] = new RecipientSelectView.Recipient(addresses.length == 1 && !TextUtils.isEmpty(name)
                        ? new Address(addresses[i].getAddress(), name) : addresses[i]);
            }
            mRecipientView.addRecipients(Message.RecipientType.TO, recipients);
        }
    }

    @Subscribe
    public void onEvent(MailEvent.ChipAddedEvent event) {
        mRecipientPresenter.onChipsAdded();
    }

    public void showContactPicker(int requestCode) {
        startActivityForResult(new Intent(this, ContactActivity.class), requestCode);
    }

    public void launchUserInteractionPendingIntent(PendingIntent pendingIntent, int requestCode) {
        try {
            startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, null, 0, 0, 0);
        } catch (IntentSender.SendIntentException e) {
            mRecipientView.showErrorOpenPgpUserInteractionRequired();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (!mRecipientPresenter.onActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /** Sends the mail through the default account's server, then closes; a failure leaves it to try again. */
    private void send() {
        if (mSending != null || !mRecipientPresenter.checkRecipientsOkForSending()) {
            return;
        }
        final Account account = Preferences.getPreferences(this).getDefaultAccount();
        if (account == null) {
            ToastUtil.show(this, R.string.mail_compose_no_account, Toast.LENGTH_SHORT);
            return;
        }
        final String subject = mSubject.getText().toString();
        final String html = Html.toHtml(mMessage.getText());
        final List<Address> to = mRecipientView.getToAddresses();
        final List<Address> cc = mRecipientView.getCcAddresses();
        final List<Address> bcc = mRecipientView.getBccAddresses();
        mSending = Observable.fromCallable(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                MessagingController.getInstance(MessageCompose.this).sendMessage(account, subject, html,
                        to.toArray(new Address[0]), cc.toArray(new Address[0]), bcc.toArray(new Address[0]));
                return true;
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Boolean>() {
            @Override
            public void accept(Boolean sent) {
                ToastUtil.show(MessageCompose.this, R.string.mail_compose_sent, Toast.LENGTH_SHORT);
                finish();
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable e) {
                mSending = null;
                ToastUtil.show(MessageCompose.this, R.string.mail_compose_send_failed, Toast.LENGTH_SHORT);
            }
        });
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        if (mSending != null) {
            mSending.dispose();
        }
        super.onDestroy();
    }
}
