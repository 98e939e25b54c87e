package com.branoro.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.yonghui.zsyh.R;

/**
 * Settings, reached from the me tab; its "about" row opens SettingAboutActivity.
 */
public class SettingActivity extends McBaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        getCustomActionBar().setTitle(R.string.screen_setting);
        ((TextView) findViewById(R.id.screen_title)).setText(R.string.screen_setting);
        findViewById(R.id.setting_about).setOnClickListener(v -> startActivity(new Intent(this, SettingAboutActivity.class)));
    }
}
