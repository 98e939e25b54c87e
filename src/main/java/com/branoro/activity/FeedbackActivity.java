package com.branoro.activity;

import android.os.Bundle;

import com.yonghui.zsyh.R;

/**
 * Feedback form, reached from the me tab.
 */
public class FeedbackActivity extends McBaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showPlainScreen(R.string.screen_feedback);
    }
}
