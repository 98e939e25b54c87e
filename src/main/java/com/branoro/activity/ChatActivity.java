package com.branoro.activity;

import com.branoro.commonui.event.MeetingAddEvent;
import com.branoro.event.ChatClearTopEvent;
import com.branoro.events.AtUserEvent;
import com.branoro.events.ChatAtEvent;
import com.branoro.events.ChatItemViewEvent;
import com.branoro.events.MsgUpdateRemindEvent;
import com.branoro.events.NewMsgCountEvent;
import com.branoro.events.RecallEvent;
import com.branoro.events.RefreshHomeUnreadEvent;
import com.branoro.events.ReplyCreateEvent;
import com.branoro.events.ToChatSettingEvent;
import com.branoro.im.sdk.events.GroupDismissEvent;
import com.branoro.im.sdk.events.MessageHasReadEvent;
import com.branoro.im.sdk.events.MessageReadStatusChangeEvent;
import com.branoro.im.sdk.events.TeamInfoChangeEvent;
import com.branoro.im.sdk.events.TeamQuitEvent;
import com.branoro.map.sdk.event.MdEvent;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;

import com.yonghui.zsyh.R;

/**
 * One conversation, named by its sid. Started through the builder:
 * ChatActivity.intent(ctx).sid(sid).name(name).uid(uid).start().
 */
public class ChatActivity extends McBaseActivity {
    public static final String EXTRA_SID = "sid";
    public static final String EXTRA_NAME = "name";
    public static final String EXTRA_UID = "uid";

    public static IntentBuilder intent(Context context) {
        return new IntentBuilder(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_screen);
        String name = getIntent().getStringExtra(EXTRA_NAME);
        if (TextUtils.isEmpty(name)) {
            name = getString(R.string.screen_chat);
        }
        getCustomActionBar().setTitle(name);
        ((TextView) findViewById(R.id.screen_title)).setText(name);
    }

    public static class IntentBuilder {
        private final Context context;
        private final Intent intent;

        private IntentBuilder(Context context) {
            this.context = context;
            this.intent = new Intent(context, ChatActivity.class);
        }

        public IntentBuilder sid(String sid) {
            intent.putExtra(EXTRA_SID, sid);
            return this;
        }

        public IntentBuilder name(String name) {
            intent.putExtra(EXTRA_NAME, name);
            return this;
        }

        public IntentBuilder uid(String uid) {
            intent.putExtra(EXTRA_UID, uid);
            return this;
        }

        public void start() {
            if (!(context instanceof android.app.Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
        }
    }

    /** An @-mention for the message being written. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ChatAtEvent event) {
        // the screen has no message list yet: nothing to redraw
    }

    /** The chat settings: no settings screen in this build. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ToChatSettingEvent event) {
        // no chat settings screen yet
    }

    /** The user left the group: its chat closes. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(TeamQuitEvent event) {
        finish();
    }

    /** The group was dismissed: its chat closes. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(GroupDismissEvent event) {
        finish();
    }

    /** The group changed: the title follows the name the chat was opened with. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(TeamInfoChangeEvent event) {
        // the screen has no message list yet: nothing to redraw
    }

    /** A member was picked to be mentioned. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(AtUserEvent event) {
        // the screen has no message list yet: nothing to redraw
    }

    /** A sent message was read. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(MessageReadStatusChangeEvent event) {
        // the screen has no message list yet: nothing to redraw
    }

    /** The other side read the messages. */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onEvent(MessageHasReadEvent event) {
        // the screen has no message list yet: nothing to redraw
    }

    /** A message was recalled. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(RecallEvent event) {
        // the screen has no message list yet: nothing to redraw
    }

    /** A message reminder changed. */
    @Subscribe
    public void onEvent(MsgUpdateRemindEvent event) {
        // the screen has no message list yet: nothing to redraw
    }

    /** The chat's messages were cleared. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(MdEvent.MessageClearEvent event) {
        // the screen has no message list yet: nothing to redraw
    }

    /** A reply was written. */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onEvent(ReplyCreateEvent event) {
        // the screen has no message list yet: nothing to redraw
    }

    /** New messages below the visible part. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(NewMsgCountEvent event) {
        // the screen has no message list yet: nothing to redraw
    }

    /** A message row changed. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ChatItemViewEvent event) {
        // the screen has no message list yet: nothing to redraw
    }

    /** The pinned notice is cleared. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ChatClearTopEvent event) {
        // the screen has no message list yet: nothing to redraw
    }

    /** A meeting was added from the chat. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(MeetingAddEvent event) {
        // the screen has no message list yet: nothing to redraw
    }

    /** The unread total changed (shown on the home tabs, not here). */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(RefreshHomeUnreadEvent event) {
    }
}
