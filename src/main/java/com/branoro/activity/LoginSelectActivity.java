package com.branoro.activity;

import com.branoro.im.sdk.events.AuthEvent;
import com.branoro.im.sdk.type.AuthType;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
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

    /** The IM login (restarted with the stored login) succeeded: the chooser is no longer needed. */
    @Subscribe(threadMode = ThreadMode.MAIN, priority = 6, sticky = true)
    public void onEvent(AuthEvent event) {
        if (event.getAuthType() == AuthType.LOGIN_SUCCESS) {
            super.finish();
        }
    }
}
