package com.branoro.serviceno;

import android.os.Bundle;

import com.branoro.commonui.activity.BaseActivity;

/**
 * Activity 服务号会话页: the conversation with one service account, started with the int extra
 * "sid". Messages of service accounts come through the IM connection; until one has arrived the
 * page shows its empty state.
 */
public class ServiceChatActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_service_chat);
        getCustomActionBar().setTitle(R.string.service_chat_title);
    }
}
