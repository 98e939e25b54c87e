package com.branoro.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.yonghui.zsyh.R;

/**
 * Login chooser shown instead of the login form when face lock is on. Until face login joins it,
 * its one entry leads to the password login.
 */
public class LoginSelectActivity extends McBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_select);
        getCustomActionBar().setTitle(R.string.screen_login_select);
        ((TextView) findViewById(R.id.screen_title)).setText(R.string.screen_login_select);
        findViewById(R.id.login_select_password).setOnClickListener(v -> {
            LoginActivity.intent(this).start();
            super.finish();
        });
    }
}
