package com.branoro.activity;

import android.os.Bundle;

import com.yonghui.zsyh.R;

/**
 * The organisation tree, reached from the contacts tab header.
 */
public class OrganizationActivity extends McBaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showPlainScreen(R.string.screen_organization);
    }
}
