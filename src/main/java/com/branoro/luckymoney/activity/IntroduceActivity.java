/*
 * Shows a fixed screen explaining directed red packets: it only inflates its layout and titles the
 * action bar with the directed packet name.
 */
package com.branoro.luckymoney.activity;

import android.os.Bundle;

import com.branoro.commonui.activity.BaseActivity;
import com.branoro.luckymoney.R;

/**
 * What a directed red packet is.
 */
public class IntroduceActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lm_introduce);
        getCustomActionBar().setTitle(R.string.lm_directional_luckymoney);
    }
}
