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
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.branoro.bean.ChatBean;
import com.branoro.bean.LinkBean;
import com.branoro.luckymoney.activity.CreateActivity;
import com.branoro.luckymoney.type.LMType;
import com.drarezo.matisse.Matisse;
import com.drarezo.matisse.MimeType;
import org.json.JSONObject;
import java.util.concurrent.Callable;
import com.branoro.fragment.ChatFragment;
import com.branoro.fragment.ChatRecordFragment;
import android.view.MotionEvent;
import java.util.ArrayList;
import java.util.List;
import com.branoro.common.sdk.log.MLog;
import com.branoro.im.sdk.MIMClient;
import com.branoro.im.sdk.manager.ChatManager;
import com.branoro.im.sdk.manager.SidManager;
import com.branoro.im.sdk.model.IMMessage;
import com.branoro.im.sdk.model.TeamInfo;
import com.branoro.im.sdk.type.MessageType;
import com.branoro.im.sdk.type.SidType;
import org.greenrobot.eventbus.EventBus;
import com.drarezo.sticker.emojicon.Emoticon;
import com.drarezo.sticker.model.Sticker;
import com.drarezo.sticker.ui.StickerAdapter;
import com.drarezo.sticker.ui.StickerFragment;
import com.trello.rxlifecycle2.android.ActivityEvent;



import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import com.yonghui.zsyh.R;

/**
 * One conversation, named by its sid. Started through the builder:
 * ChatActivity.intent(ctx).sid(sid).name(name).uid(uid).start(); without a sid, the one-to-one chat with uid.
 * Its ChatFragment shows the session's messages; the screen sends text, stickers, pictures, files and red packets; History opens the chat's history (ChatRecordActivity). Links in the text (web, e-mail, phone) go to the screen's LinkBean.
 */
public class ChatActivity extends McBaseActivity implements StickerAdapter.OnItemClickListener {
    public static final String EXTRA_SID = "sid";
    public static final String EXTRA_NAME = "name";
    public static final String EXTRA_UID = "uid";

    public static IntentBuilder intent(Context context) {
        return new IntentBuilder(context);
    }

    private static final int REQUEST_PICTURE = 1;
    private static final int REQUEST_FILE = 2;
    private static final int REQUEST_RED_PACKET = 3;

    private String sid;
    private ChatFragment messages;
    private EditText input;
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
        if (!TextUtils.isEmpty(sid) && MIMClient.getManager(SidManager.class).getType(sid) == SidType.GROUPCHAT) {
            Button settings = new Button(this);
            settings.setId(R.id.chat_setting);
            settings.setText(R.string.chat_setting);
            settings.setOnClickListener(v -> EventBus.getDefault().post(new ToChatSettingEvent()));
            getCustomActionBar().addRightView(settings);
        }
        if (!TextUtils.isEmpty(sid)) {
            Button history = new Button(this);
            history.setId(R.id.chat_history);
            history.setText(R.string.chat_record);
            String title = name;
            history.setOnClickListener(v -> ChatRecordActivity.start(this, sid, title));
            getCustomActionBar().addRightView(history);
        }
        messages = ChatFragment.newInstance(sid);
        getSupportFragmentManager().beginTransaction().add(R.id.chat_messages, messages).commitNow();
        input = findViewById(R.id.chat_input);
        findViewById(R.id.chat_send).setOnClickListener(v -> send());
        findViewById(R.id.chat_sticker).setOnClickListener(v -> toggleStickers());
        findViewById(R.id.chat_voice).setOnClickListener(v -> toggleRecord());
        findViewById(R.id.chat_picture).setOnClickListener(v -> startActivityForResult(
                Matisse.from(this).choose(MimeType.ofImageWithoutGif()).getIntent(), REQUEST_PICTURE));
        findViewById(R.id.chat_file).setOnClickListener(v -> startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT)
                .setType("*/*").addCategory(Intent.CATEGORY_OPENABLE), REQUEST_FILE));
        findViewById(R.id.chat_red_packet).setOnClickListener(v -> startActivityForResult(
                new Intent(this, CreateActivity.class).putExtra("jid", sid), REQUEST_RED_PACKET));
        linkBean = LinkBean.newInstance(this);
        linkBean.register();
    }

    @Override
    protected void onDestroy() {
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
                .subscribe(message -> {
                }, MLog::e);
    }

    /**
     * A picked picture or file is uploaded and sent (ChatBean); a packed red packet
     * (CreateActivity: rid, type, greeting) is sent as a red-packet message.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK || data == null || TextUtils.isEmpty(sid)) {
            return;
        }
        if (requestCode == REQUEST_RED_PACKET) {
            send(MessageType.SubType.MESSAGE_CHAT_RED_PACKET, () -> new JSONObject().put("rid", data.getIntExtra("rid", 0))
                    .put("type", ((LMType) data.getSerializableExtra("type")).name()).put("greeting", data.getStringExtra("greeting")).toString());
            return;
        }
        MessageType.SubType subType = requestCode == REQUEST_PICTURE ? MessageType.SubType.MESSAGE_CHAT_IMAGE : MessageType.SubType.MESSAGE_CHAT_FILE;
        String uid = getIntent().getStringExtra(EXTRA_UID);
        // the picked files (Matisse: a content Uri's copied into the cache under its name), off the main thread
        addDisposable(Observable.fromCallable(() -> Matisse.obtainPathResult(data)).subscribeOn(Schedulers.io()).subscribe(paths -> {
            for (String path : paths) {
                ChatBean.getInstance().chatFileMessage(sid, uid, path, subType);
            }
        }, MLog::e));
    }

    /** Sends a message of the sub type with the body given to the session (off the main thread). */
    private void send(MessageType.SubType subType, Callable<String> body) {
        Observable.fromCallable(() -> MIMClient.getManager(ChatManager.class).send(sid, subType, body.call()))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(this.<IMMessage>bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(message -> {
                }, MLog::e);
    }

    /** Told of every touch of the screen (ChatRecordFragment's hold to talk). */
    public interface TouchListener {
        void onTouchEvent(MotionEvent event);
    }

    private final List<TouchListener> touchListeners = new ArrayList<>();

    public void registerMyTouchListener(TouchListener listener) {
        touchListeners.add(listener);
    }

    public void unRegisterMyTouchListener(TouchListener listener) {
        touchListeners.remove(listener);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        for (TouchListener listener : new ArrayList<>(touchListeners)) {
            listener.onTouchEvent(event);
        }
        return super.dispatchTouchEvent(event);
    }

    /** True while the hold-to-talk panel shows. */
    public boolean recordVisible() {
        return findViewById(R.id.chat_record_panel).getVisibility() == View.VISIBLE;
    }

    /** Shows or hides the hold-to-talk panel (ChatRecordFragment, added when first shown). */
    private void toggleRecord() {
        View panel = findViewById(R.id.chat_record_panel);
        panel.setVisibility(panel.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
        if (getSupportFragmentManager().findFragmentById(R.id.chat_record_panel) == null) {
            Bundle args = new Bundle();
            args.putString("mSid", sid);
            args.putString("mName", getIntent().getStringExtra(EXTRA_NAME));
            args.putString("mUid", getIntent().getStringExtra(EXTRA_UID));
            ChatRecordFragment record = new ChatRecordFragment();
            record.setArguments(args);
            getSupportFragmentManager().beginTransaction().add(R.id.chat_record_panel, record).commitNow();
        }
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
            send(MessageType.SubType.MESSAGE_CHAT_STICKER, () -> body);
        }
    }

    /** The message list reads the session again. */
    private void reload() {
        messages.reload();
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

    /** The chat's settings (a group's members) open. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ToChatSettingEvent event) {
        ChatSettingActivity.start(this, sid);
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
        messages.scrollToLast();
    }

    /** A message row changed. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ChatItemViewEvent event) {
        reload();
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
