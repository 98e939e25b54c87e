package com.branoro.serviceno;

import android.os.Bundle;

import com.branoro.commonui.activity.BaseActivity;

/**
 * Activity 添加服务号: where the user finds service accounts to subscribe to. The accounts on
 * offer come from the service-account server, which this build has no interface for, so the
 * page shows that none are available.
 */
public class ServiceAddActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_service_add);
        getCustomActionBar().setTitle(R.string.service_add_title);
    }
}
