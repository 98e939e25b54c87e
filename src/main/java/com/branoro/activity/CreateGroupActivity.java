package com.branoro.activity;

import android.os.Bundle;

import com.yonghui.zsyh.R;

/**
 * Creating a group chat (from the message tab's "+" menu, extra from = MESSAGE). Picking the
 * members needs the contact chooser of a later issue: for now the screen shows its title.
 */
public class CreateGroupActivity extends McBaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showPlainScreen(R.string.screen_create_group);
    }
}
