package com.branoro.activity;

import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.branoro.commonui.CommonApplication;
import com.branoro.im.sdk.events.PrivateGroupEvent;
import com.yonghui.zsyh.R;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Private groups (from the message tab's "+" menu): the groups the IM server told the user of in this run (notice
 * subType 15, PrivateGroupEvent, posted sticky so that one told before the screen opens reaches it), each with who
 * added the user, named from the organisation directory. The tree holds no request or table of private groups, so
 * the screen lists only those notices.
 */
public class PrivateGroupActivity extends McBaseActivity {
    /** The groups told of, by group id, in the order they came. */
    private static final Map<String, PrivateGroupEvent> GROUPS = new LinkedHashMap<>();
    private ArrayAdapter<String> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showPlainScreen(R.string.screen_private_group);
        ListView list = new ListView(this);
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1);
        list.setAdapter(adapter);
        ((FrameLayout) findViewById(R.id.screen_content)).addView(list);
        showGroups();
    }

    private void showGroups() {
        adapter.clear();
        for (PrivateGroupEvent group : GROUPS.values()) {
            adapter.add(getString(R.string.private_group_row, group.getId(),
                    CommonApplication.getAppContext().getNickName(group.getAccount())));
        }
    }

    /** A private group was made for the user: kept (the sticky copy is used up) and listed. */
    @Subscribe(threadMode = ThreadMode.MAIN, priority = 0, sticky = true)
    public void onEvent(PrivateGroupEvent event) {
        EventBus.getDefault().removeStickyEvent(event);
        GROUPS.put(event.getId(), event);
        if (adapter != null) {
            showGroups();
        }
    }
}
