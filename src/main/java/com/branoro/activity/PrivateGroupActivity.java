package com.branoro.activity;

import android.os.Bundle;

import com.branoro.im.sdk.events.PrivateGroupEvent;
import com.yonghui.zsyh.R;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Private groups (from the message tab's "+" menu). The tree holds no request, table or view of private groups,
 * so the screen shows its title.
 */
public class PrivateGroupActivity extends McBaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showPlainScreen(R.string.screen_private_group);
    }

    /** A private group was made for the user: taken (the sticky copy is used up), as the screen lists none. */
    @Subscribe(threadMode = ThreadMode.MAIN, priority = 0, sticky = true)
    public void onEvent(PrivateGroupEvent event) {
        EventBus.getDefault().removeStickyEvent(event);
    }
}
