package com.branoro.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.branoro.bean.ConfigBean;
import com.branoro.map.sdk.event.LoginEvent;
import com.branoro.map.sdk.event.MdEvent;
import com.branoro.type.MainFromType;
import com.yonghui.zsyh.R;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 开屏页: opens MainActivity (from = SPLASH) when a login is stored, else LoginActivity.
 * MainActivity keeps the stored login alive on resume.
 */
public class SplashActivity extends McBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.noActionBar = true;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        if (!TextUtils.isEmpty(ConfigBean.getInstance().get("sys_last_login_uid"))
                && !TextUtils.isEmpty(ConfigBean.getInstance().get("user_password"))) {
            gotoMain();
        } else {
            gotoLogin();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(LoginEvent event) {
        if (isFinishing()) {
            return; // already went on (a later login, e.g. an IM login's MAM user, is not this screen's)
        }
        if (event.getState() == MdEvent.Status.Success) {
            gotoMain();
        } else {
            gotoLogin();
        }
    }

    private void gotoMain() {
        Intent intent = new Intent(this, MainActivity.class);
        intent.putExtra("from", MainFromType.SPLASH);
        startActivity(intent);
        finish();
    }

    private void gotoLogin() {
        LoginActivity.intent(this).start();
        finish();
    }
}
