/*
 * Runs a one-time login check for a mail account built from intent extras, or shows a settings
 * form instead. onCreate either adds the POP form and stops, or starts validate on an io thread.
 * Its result comes back on the main thread: success records the address and opens the inbox
 * search, and failure shows the error text. The single Disposable ties the background work to the
 * activity's life, and onDestroy disposes it so no callback reaches a destroyed screen.
 */
package com.drarezo.mail.activity;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import com.drarezo.mail.Account;
import com.drarezo.mail.MailSDK;
import com.drarezo.mail.Preferences;
import com.drarezo.mail.controller.MessagingController;
import com.drarezo.mail.search.LocalSearch;
import com.melletix.k9.activity.MessageList;
import com.melletix.k9.fragment.POPFragment;
import com.melletix.k9.mail.ConnectionSecurity;
import com.melletix.k9.mail.ServerSettings;
import com.melletix.k9.mail.store.RemoteStore;
import com.melletix.k9.mail.store.exchange.ExchangeStore;
import com.melletix.k9.midea.WelcomeActivity;
import com.yonghui.zsyh.R;

import java.util.concurrent.Callable;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

/**
 * Checks the mail login that WelcomeActivity hands on (extras username, password, mail_config)
 * against the mail server: a token login, then the folder tree and the inbox into the local
 * store; the account becomes the default one and its inbox opens. With need_configure it shows
 * the POP/SMTP settings form instead.
 */
public class AccountValidateActivity extends AppCompatActivity {
    /** The address of the last account that passed the check (in WelcomeActivity.MAIL_SETTING). */
    private static final String PREF_MAIL = "pref_mail";

    /**
     * Null while the settings form is shown, since no check starts then; onDestroy checks for
     * that.
     */
    private Disposable mValidation;

    /** The address of the last account that passed the check, or null. */
    public static String getPrefMail(Context context) {
        return context.getSharedPreferences(WelcomeActivity.MAIL_SETTING, Context.MODE_PRIVATE).getString(PREF_MAIL, null);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_validate);
        final String username = getIntent().getStringExtra(WelcomeActivity.USERNAME);
        final String password = getIntent().getStringExtra(WelcomeActivity.PASSWORD);
        final String config = getIntent().getStringExtra(WelcomeActivity.MAIL_CONFIG);
        if (getIntent().getBooleanExtra(WelcomeActivity.NEED_CONFIGURE, false)) {
            findViewById(R.id.validate_progress).setVisibility(View.GONE);
            findViewById(R.id.validate_status).setVisibility(View.GONE);
            // On recreation the fragment manager restores the form itself, so adding it again
            // would stack a second copy.
            if (savedInstanceState == null) {
                getSupportFragmentManager().beginTransaction()
                        .add(R.id.validate_container, POPFragment.newInstance(username, username, password)).commit();
            }
            return;
        }
        // validate blocks on network and disk, so it runs on an io thread; observeOn brings both
        // outcomes back to the main thread, where views may be touched.
        mValidation = Observable.fromCallable(new Callable<Account>() {
            @Override
            public Account call() throws Exception {
                return validate(username, password, config);
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Account>() {
            @Override
            public void accept(Account account) {
                // Recorded only after the check passed, so getPrefMail never returns an address
                // whose check failed.
                getSharedPreferences(WelcomeActivity.MAIL_SETTING, MODE_PRIVATE).edit().putString(PREF_MAIL, username).commit();
                // The search is limited to both the auto-expand folder and this account's uuid, so
                // the list opens on that one folder of this account.
                LocalSearch search = new LocalSearch(account.getAutoExpandFolderName());
                search.addAllowedFolder(account.getAutoExpandFolderName());
                search.addAccountUuid(account.getUuid());
                MessageList.actionDisplaySearch(AccountValidateActivity.this, search, false, true);
                finish();
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable e) {
                findViewById(R.id.validate_progress).setVisibility(View.GONE);
                ((TextView) findViewById(R.id.validate_status)).setText(R.string.mail_validate_failed);
                if (MailSDK.getConfig() != null) {
                    MailSDK.getConfig().reportException(e);
                }
            }
        });
    }

    /** Logs in on the server of the configuration and loads the folders and the inbox; the new default account. */
    private Account validate(String username, String password, String config) throws Exception {
        Uri server = Uri.parse(config);
        ConnectionSecurity security = "exchange".equals(server.getScheme()) ? ConnectionSecurity.NONE : ConnectionSecurity.SSL_TLS_REQUIRED;
        Preferences preferences = Preferences.getPreferences(this);
        Account account = preferences.newAccount();
        account.setEmail(username);
        // The same username serves as the account's email and as the login of the store URI, whose
        // host and port come from the configuration.
        account.setStoreUri(ExchangeStore.createUri(new ServerSettings(ServerSettings.Type.EXCHANGE, server.getHost(),
                server.getPort(), security, null, username, password, null)));
        try {
            // checkSettings throws when the server or credentials are refused, which ends in the
            // catch below before any folder is read.
            RemoteStore.getInstance(account).checkSettings();
            MessagingController controller = MessagingController.getInstance(this);
            controller.listFolders(account);
            controller.synchronizeMailbox(account, account.getInboxFolderName());
            return account;
        } catch (Exception e) {
            // Drops the cached remote store built with these credentials, so a later attempt
            // builds a fresh one.
            RemoteStore.removeInstance(account);
            // The account is deleted only if it reached the stored account list by this point;
            // deleteAccount also removes its local store.
            if (preferences.getAccount(account.getUuid()) != null) {
                preferences.deleteAccount(account);
            }
            // Rethrown so the error consumer in onCreate shows the failure.
            throw e;
        }
    }

    @Override
    protected void onDestroy() {
        if (mValidation != null) {
            mValidation.dispose();
        }
        super.onDestroy();
    }
}
