package com.branoro.assistant.activity;

import android.os.Bundle;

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
        showPlainScreen(R.string.screen_group_assistant);
    }
}
