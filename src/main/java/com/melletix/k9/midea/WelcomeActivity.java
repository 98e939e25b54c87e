/*
 * Entry screen that takes credentials either from launch extras or from a login form, reconciles
 * them with the saved values and routes to the mail list or to account validation. onCreate fills
 * mUsername, mPassword, mConfig and needConfigure, and initAccount acts on those fields. When the
 * saved username or config no longer matches, the stored values are replaced and the default
 * account is deleted, so a new one has to be set up. startInvalidateActivity forwards the same
 * fields to AccountValidateActivity, and both routes finish this activity.
 */
package com.melletix.k9.midea;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.drarezo.mail.Account;
import com.drarezo.mail.Preferences;
import com.melletix.k9.R;
import com.melletix.k9.activity.MessageList;
import com.drarezo.mail.search.LocalSearch;
import com.drarezo.mail.activity.AccountValidateActivity;

/**
 * 登陆页面
 */

public class WelcomeActivity extends AppCompatActivity {

    /**
     * Name of the SharedPreferences file; MAIL_CONFIG serves as both an intent extra key and a key
     * in that file.
     */
    public static final String MAIL_SETTING = "mail_setting";
    public static final String NEED_CONFIGURE = "need_configure";
    public static final String MAIL_CONFIG = "mail_config";
    public static final String USERNAME = "username";
    public static final String NEED_INPUT = "need_input";
    public static final String PASSWORD = "password";
    public static final String MAIL_USERNAME = "mail_username";
    public static final String MAIL_PASSWORD = "mail_password";

    private String mConfig;
    private boolean needConfigure;
    String mUsername;
    String mPassword;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 美云账号
        mUsername = getIntent().getStringExtra(USERNAME);
        // 美云密码
        mPassword = getIntent().getStringExtra(PASSWORD);
        mConfig = getIntent().getStringExtra(MAIL_CONFIG);
        needConfigure = getIntent().getBooleanExtra(NEED_CONFIGURE, false);
        getIntent().getBooleanExtra(NEED_INPUT, false);

        // With a username in the extras no layout is shown at all; otherwise the form collects
        // credentials and the login button runs initAccount.
        if (!TextUtils.isEmpty(mUsername)) {
            initAccount();
        } else {
            setContentView(R.layout.mail_activity_welcome);
            final EditText passwordText = (EditText) findViewById(R.id.account_password);
            final EditText accountText = (EditText) findViewById(R.id.account_email);

            findViewById(R.id.login).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mUsername = accountText.getText().toString();
                    mPassword = passwordText.getText().toString();
                    initAccount();
                }
            });
        }


    }

    /**
     * 初始化账户
     */
    final void initAccount() {
        SharedPreferences mailSetting = getSharedPreferences(MAIL_SETTING, MODE_PRIVATE);
        String localConfig = mailSetting.getString(MAIL_CONFIG, "");
        String localUsername = mailSetting.getString(MAIL_USERNAME, "");
        mailSetting.getString(MAIL_PASSWORD, "");

        // A missing or different saved username replaces all three saved values and drops the
        // default account; e.g. a saved user1 and an incoming user2 take this branch. For the same
        // user, only a changed config does the same, with a null config compared as empty.
        if (TextUtils.isEmpty(localUsername) || !TextUtils.equals(localUsername, mUsername)) {
            SharedPreferences.Editor edit = mailSetting.edit();
            edit.putString(MAIL_USERNAME, mUsername);
            edit.putString(MAIL_PASSWORD, mPassword);
            edit.putString(MAIL_CONFIG, mConfig);
            Account account = Preferences.getPreferences(this).getDefaultAccount();
            if (account != null) {
                Preferences.getPreferences(this).deleteAccount(account);
            }
            edit.commit();
        } else if (!TextUtils.equals(mConfig == null ? "" : mConfig, localConfig)) {
            SharedPreferences.Editor edit = mailSetting.edit();
            edit.putString(MAIL_CONFIG, mConfig);
            Account account = Preferences.getPreferences(this).getDefaultAccount();
            if (account != null) {
                Preferences.getPreferences(this).deleteAccount(account);
            }
            edit.commit();
        }

        // needConfigure is still true when startInvalidateActivity copies it into the intent; it
        // is cleared only afterwards.
        if (needConfigure) {
            this.startInvalidateActivity();
            needConfigure = false;
            this.finish();
        } else {
            // An existing default account opens its auto-expand folder in MessageList, limited to
            // that account by uuid; without one, validation starts instead.
            Account account = Preferences.getPreferences(this).getDefaultAccount();
            if (account != null) {

                LocalSearch search = new LocalSearch(account.getAutoExpandFolderName());
                search.addAllowedFolder(account.getAutoExpandFolderName());
                search.addAccountUuid(account.getUuid());

                MessageList.actionDisplaySearch(this, search, false, true);
                finish();
            } else {
                this.startInvalidateActivity();
            }
        }
    }

    /**
     * 开启账户验证页面。
     */
    void startInvalidateActivity() {

        // Passes the current fields on, so the validation screen gets the same credentials and
        // config that initAccount used.
        Intent intent = new Intent(this, AccountValidateActivity.class);

        intent.putExtra(USERNAME, mUsername);
        intent.putExtra(PASSWORD, mPassword);
        intent.putExtra(MAIL_CONFIG, mConfig);
        intent.putExtra(NEED_CONFIGURE, needConfigure);

        this.startActivity(intent);
        finish();
    }

    private String[] splitEmail(String email) {
        String[] names = email.split("@");
        String userName = (names.length > 0) ? names[0] : "";
        String domainName = (names.length > 1) ? names[1] : "";
        return new String[]{userName, domainName};
    }

    void login() {
        // Opens MessageList with no extras, unlike the search-based route in initAccount.
        startActivity(new Intent(this, MessageList.class));
    }

}
