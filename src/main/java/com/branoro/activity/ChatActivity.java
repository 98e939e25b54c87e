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
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.text.util.Linkify;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.branoro.bean.LinkBean;
import com.branoro.common.sdk.log.MLog;
import com.branoro.commonui.widget.MideaLinkMovementMethod;
import com.branoro.commonui.event.SessionUpdateReadEvent;
import com.branoro.im.sdk.MIMClient;
import com.branoro.im.sdk.events.MessageReceivedEvent;
import com.branoro.im.sdk.manager.ChatManager;
import com.branoro.im.sdk.manager.MessageManager;
import com.branoro.im.sdk.manager.SessionManager;
import com.branoro.im.sdk.manager.SidManager;
import com.branoro.im.sdk.model.IMMessage;
import com.branoro.im.sdk.model.TeamInfo;
import com.branoro.im.sdk.type.MessageType;
import com.branoro.luckymoney.activity.UnPackActivity;
import com.branoro.luckymoney.type.LMType;
import com.drarezo.sticker.emojicon.Emoticon;
import com.drarezo.sticker.model.Sticker;
import com.drarezo.sticker.ui.StickerAdapter;
import com.drarezo.sticker.ui.StickerFragment;
import com.trello.rxlifecycle2.android.ActivityEvent;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import com.yonghui.zsyh.R;

/**
 * One conversation, named by its sid. Started through the builder:
 * ChatActivity.intent(ctx).sid(sid).name(name).uid(uid).start(); without a sid, the one-to-one chat with uid.
 * Shows the session's stored messages, oldest first, marks them read, and sends text; messages that arrive for the
 * session are added as they come. Links in the text (web, e-mail, phone) go to the screen's LinkBean.
 */
public class ChatActivity extends McBaseActivity implements StickerAdapter.OnItemClickListener {
    public static final String EXTRA_SID = "sid";
    public static final String EXTRA_NAME = "name";
    public static final String EXTRA_UID = "uid";

    public static IntentBuilder intent(Context context) {
        return new IntentBuilder(context);
    }

    private String sid;
    private RecyclerView list;
    private EditText input;
    private final MessageAdapter adapter = new MessageAdapter();
    private final Messages messages = new Messages();
    private LinkBean linkBean;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat);
        sid = getIntent().getStringExtra(EXTRA_SID);
        String uid = getIntent().getStringExtra(EXTRA_UID);
        if (TextUtils.isEmpty(sid) && !TextUtils.isEmpty(uid) && MIMClient.getUsername() != null) {
            sid = MIMClient.getManager(SidManager.class).getChatSid(MIMClient.getUsername(), uid);
        }
        String name = getIntent().getStringExtra(EXTRA_NAME);
        if (TextUtils.isEmpty(name)) {
            name = getString(R.string.screen_chat);
        }
        getCustomActionBar().setTitle(name);
        list = findViewById(R.id.chat_list);
        list.setLayoutManager(new LinearLayoutManager(this));
        list.setAdapter(adapter);
        input = findViewById(R.id.chat_input);
        findViewById(R.id.chat_send).setOnClickListener(v -> send());
        findViewById(R.id.chat_sticker).setOnClickListener(v -> toggleStickers());
        EventBus.getDefault().register(messages);
        linkBean = LinkBean.newInstance(this);
        linkBean.register();
        reload();
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(messages);
        linkBean.unregister();
        super.onDestroy();
    }

    /** Sends the typed text to the session; it shows at once (as sending) and the input is cleared. */
    private void send() {
        final String text = input.getText().toString().trim();
        if (TextUtils.isEmpty(text) || TextUtils.isEmpty(sid)) {
            return;
        }
        input.setText("");
        Observable.fromCallable(() -> MIMClient.getManager(ChatManager.class).sendText(sid, text))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(this.<IMMessage>bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(message -> reload(), MLog::e);
    }

    /** Shows or hides the emoji and sticker picker below the input (StickerFragment, added when first shown). */
    private void toggleStickers() {
        View panel = findViewById(R.id.chat_sticker_panel);
        panel.setVisibility(panel.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
        if (getSupportFragmentManager().findFragmentById(R.id.chat_sticker_panel) == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.chat_sticker_panel, new StickerFragment()).commitNow();
        }
    }

    /** A pick of the picker: an emoji goes into the input at the cursor, the delete cell deletes, a sticker is sent. */
    @Override
    public <T> void onItemClick(T item) {
        if (item == null) {
            input.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
        } else if (item instanceof Emoticon) {
            input.getText().replace(input.getSelectionStart(), input.getSelectionEnd(), ((Emoticon) item).value());
        } else if (item instanceof Sticker && !TextUtils.isEmpty(sid)) {
            String body = ((Sticker) item).toJson();
            Observable.fromCallable(() -> MIMClient.getManager(ChatManager.class).send(sid, MessageType.SubType.MESSAGE_CHAT_STICKER, body))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .compose(this.<IMMessage>bindUntilEvent(ActivityEvent.DESTROY))
                    .subscribe(message -> reload(), MLog::e);
        }
    }

    /** Reads the session's messages off the main thread (marking them read) and shows them. */
    private void reload() {
        if (TextUtils.isEmpty(sid)) {
            return;
        }
        Observable.fromCallable(() -> {
            List<IMMessage> stored = MIMClient.getManager(MessageManager.class).queryBySid(sid);
            String[] sids = {sid};
            MIMClient.getManager(MessageManager.class).hasReadBySids(sids);
            MIMClient.getManager(SessionManager.class).hasReadBySids(sids);
            EventBus.getDefault().post(new SessionUpdateReadEvent());
            return stored;
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(this.<List<IMMessage>>bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(this::show, MLog::e);
    }

    private void show(List<IMMessage> stored) {
        adapter.data = new ArrayList<>(stored);
        adapter.notifyDataSetChanged();
        scrollToLast();
    }

    private void scrollToLast() {
        if (adapter.getItemCount() > 0) {
            list.scrollToPosition(adapter.getItemCount() - 1);
        }
    }

    /** Receives the SDK's message batches: a batch holding a message of this session redraws it. */
    public class Messages {
        @org.greenrobot.eventbus.Subscribe(threadMode = ThreadMode.BACKGROUND)
        public void onEvent(MessageReceivedEvent event) {
            for (IMMessage message : event.getMessages()) {
                if (TextUtils.equals(message.getSId(), sid)) {
                    reload();
                    return;
                }
            }
        }
    }

    private static JSONObject redPacketBody(IMMessage message) {
        try {
            return new JSONObject(message.getBody());
        } catch (Exception e) {
            return new JSONObject();
        }
    }

    /** A tap on a red packet grabs it (UnPackActivity). */
    private void openRedPacket(IMMessage message) {
        JSONObject body = redPacketBody(message);
        startActivity(new Intent(this, UnPackActivity.class).putExtra("rid", body.optInt("rid"))
                .putExtra("sendRecordId", body.optInt("sendRecordId")).putExtra("type", LMType.valueOf(body.optString("type", "Lucky")))
                .putExtra("message", body.optString("greeting")).putExtra("sid", sid).putExtra("appKey", message.getApp_key())
                .putExtra("sendId", message.getFId()).putExtra("fName", message.getFName()));
    }

    /** One row a message: sender and text, the user's own on the right; unsent ones marked. */
    private class MessageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        List<IMMessage> data = new ArrayList<>();

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            TextView row = new TextView(parent.getContext());
            row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            row.setPadding(24, 12, 24, 12);
            row.setMovementMethod(MideaLinkMovementMethod.getInstance());
            return new RecyclerView.ViewHolder(row) {
            };
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            IMMessage message = data.get(position);
            TextView row = (TextView) holder.itemView;
            boolean mine = message.isSender();
            row.setGravity(mine ? Gravity.END : Gravity.START);
            String text = message.getMessageSubType() == MessageType.SubType.MESSAGE_CHAT_STICKER
                    ? Sticker.parseFromJson(message.getBody()).toShortString(ChatActivity.this) : message.getShortText();
            boolean redPacket = message.getMessageSubType() == MessageType.SubType.MESSAGE_CHAT_RED_PACKET;
            if (redPacket) {
                text = getString(R.string.chat_red_packet, redPacketBody(message).optString("greeting"));
            }
            row.setOnClickListener(redPacket ? v -> openRedPacket(message) : null);
            if (message.getMsgDeliveryState() == IMMessage.DeliveryState.MSG_SEND_FAILED.getState()) {
                text = getString(R.string.chat_send_failed) + ": " + text;
            }
            row.setText(mine ? text : message.getFName() + ": " + text);
            // after the text: Linkify keeps a LinkMovementMethod that is set, while autoLink would replace it
            Linkify.addLinks(row, Linkify.WEB_URLS | Linkify.EMAIL_ADDRESSES | Linkify.PHONE_NUMBERS);
        }

        @Override
        public int getItemCount() {
            return data.size();
        }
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
        input.append("@");
    }

    /** The chat settings: no settings screen in this build. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ToChatSettingEvent event) {
        // no chat settings screen yet
    }

    /** The user left this group (or was removed): its chat closes. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(TeamQuitEvent event) {
        if (TextUtils.equals(event.getTeamId(), sid)) {
            finish();
        }
    }

    /** This group was dismissed: its chat closes. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(GroupDismissEvent event) {
        if (TextUtils.equals(event.getTeamId(), sid)) {
            finish();
        }
    }

    /** This group changed: the title shows its name. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(TeamInfoChangeEvent event) {
        TeamInfo team = event.getTeamInfo();
        if (team != null && TextUtils.equals(team.getTeam_id(), sid) && !TextUtils.isEmpty(team.getName())) {
            getCustomActionBar().setTitle(team.getName());
        }
    }

    /** A member was picked to be mentioned. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(AtUserEvent event) {
        input.append("@");
    }

    /** A sent message of this session was read. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(MessageReadStatusChangeEvent event) {
        if (event.getMessage() != null && TextUtils.equals(event.getMessage().getSId(), sid)) {
            reload();
        }
    }

    /** The other side read the messages. */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onEvent(MessageHasReadEvent event) {
        reload();
    }

    /** A message was recalled. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(RecallEvent event) {
        reload();
    }

    /** A message reminder changed. */
    @Subscribe
    public void onEvent(MsgUpdateRemindEvent event) {
        reload();
    }

    /** The chat's messages were cleared. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(MdEvent.MessageClearEvent event) {
        reload();
    }

    /** A reply was written. */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onEvent(ReplyCreateEvent event) {
        reload();
    }

    /** New messages below the visible part. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(NewMsgCountEvent event) {
        scrollToLast();
    }

    /** A message row changed. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ChatItemViewEvent event) {
        adapter.notifyDataSetChanged();
    }

    /** The pinned notice is cleared. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ChatClearTopEvent event) {
        reload();
    }

    /** A meeting was added from the chat (it shows in the schedule, not in the message list). */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(MeetingAddEvent event) {
    }

    /** The unread total changed (shown on the home tabs, not here). */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(RefreshHomeUnreadEvent event) {
    }
}
