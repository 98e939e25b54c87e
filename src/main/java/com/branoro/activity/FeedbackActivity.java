package com.branoro.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.yonghui.zsyh.R;

/**
 * Feedback form, reached from the me tab.
 */
public class FeedbackActivity extends McBaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_screen);
        getCustomActionBar().setTitle(R.string.screen_feedback);
        ((TextView) findViewById(R.id.screen_title)).setText(R.string.screen_feedback);
    }
}
