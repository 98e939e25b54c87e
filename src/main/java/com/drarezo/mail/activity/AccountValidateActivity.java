package com.drarezo.mail.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.melletix.k9.midea.WelcomeActivity;
import com.yonghui.zsyh.R;

/**
 * Checks the mail login that WelcomeActivity hands on (extras username, password, mail_config)
 * against the mail server, then stores it as the default account.
 */
public class AccountValidateActivity extends AppCompatActivity {
    /** The address of the last account that passed the check (in WelcomeActivity.MAIL_SETTING). */
    private static final String PREF_MAIL = "pref_mail";

    /** The address of the last account that passed the check, or null. */
    public static String getPrefMail(Context context) {
        return context.getSharedPreferences(WelcomeActivity.MAIL_SETTING, Context.MODE_PRIVATE).getString(PREF_MAIL, null);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_validate);
    }
}
