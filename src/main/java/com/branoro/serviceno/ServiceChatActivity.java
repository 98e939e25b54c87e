package com.branoro.serviceno;

import android.os.Bundle;

import com.branoro.common.sdk.log.MLog;
import com.branoro.commonui.activity.BaseActivity;
import com.branoro.serviceno.dao.ServiceDao;
import com.branoro.serviceno.info.ServiceInfo;

/**
 * Activity 服务号会话页: the conversation with one service account, started with the int extra
 * "sid"; titled with the account's name. Messages of service accounts come through the IM
 * connection; until one has arrived the page shows its empty state.
 */
public class ServiceChatActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_service_chat);
        getCustomActionBar().setTitle(R.string.service_chat_title);
        try {
            ServiceInfo info = new ServiceDao(this).query(getIntent().getIntExtra("sid", 0));
            if (info != null) {
                getCustomActionBar().setTitle(info.getTitle());
            }
        } catch (Exception e) {
            MLog.e(e);
        }
    }
}
