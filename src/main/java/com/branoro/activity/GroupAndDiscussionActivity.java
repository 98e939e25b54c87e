package com.branoro.activity;

import com.branoro.event.ConstantsCreateGroupEvent;
import com.branoro.im.sdk.events.TeamCreatedEvent;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import android.os.Bundle;

import com.yonghui.zsyh.R;

/**
 * The user's groups and discussions, reached from the contacts tab header.
 */
public class GroupAndDiscussionActivity extends McBaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showPlainScreen(R.string.screen_group_discussion);
    }

    /** A group was created: the screen lists no groups yet. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(TeamCreatedEvent event) {
    }

    /** A group was created from the contacts: the screen lists no groups yet. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ConstantsCreateGroupEvent event) {
    }
}
