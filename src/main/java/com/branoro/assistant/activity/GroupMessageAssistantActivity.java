package com.branoro.assistant.activity;

import android.os.Bundle;

import com.branoro.activity.McBaseActivity;
import com.yonghui.zsyh.R;

/**
 * The group message assistant (from the "+" menu). The tree names nothing of it beyond that menu's entry, so the
 * screen shows its title.
 */
public class GroupMessageAssistantActivity extends McBaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showPlainScreen(R.string.screen_group_assistant);
    }
}
