package com.branoro.assistant.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.branoro.activity.McBaseActivity;
import com.yonghui.zsyh.R;

/**
 * The group message assistant (from the "+" menu). Its message digest comes with a later issue:
 * for now the screen shows its title.
 */
public class GroupMessageAssistantActivity extends McBaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_screen);
        getCustomActionBar().setTitle(R.string.screen_group_assistant);
        ((TextView) findViewById(R.id.screen_title)).setText(R.string.screen_group_assistant);
    }
}
