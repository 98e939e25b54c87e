package com.branoro.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.yonghui.zsyh.R;

/**
 * Creating a group chat (from the message tab's "+" menu, extra from = MESSAGE). Picking the
 * members needs the contact chooser of a later issue: for now the screen shows its title.
 */
public class CreateGroupActivity extends McBaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_screen);
        getCustomActionBar().setTitle(R.string.screen_create_group);
        ((TextView) findViewById(R.id.screen_title)).setText(R.string.screen_create_group);
    }
}
