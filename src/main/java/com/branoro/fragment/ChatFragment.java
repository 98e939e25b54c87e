package com.branoro.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.text.util.Linkify;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.branoro.activity.ImageDisplayActivity;
import com.branoro.bean.ChatBean;
import com.branoro.bean.SessionSubtextBean;
import com.branoro.common.sdk.log.MLog;
import com.branoro.commonui.event.SessionUpdateReadEvent;
import com.branoro.commonui.widget.MideaLinkMovementMethod;
import com.branoro.event.AudioAutoPlayEvent;
import com.branoro.event.ConferenceStatusRefreshEvent;
import com.branoro.events.ChatItemViewEvent;
import com.branoro.events.ClearSessionEvent;
import com.branoro.events.MessageScrollEvent;
import com.branoro.events.TimeZoneChangeEvent;
import com.branoro.im.sdk.MIMClient;
import com.branoro.im.sdk.events.AVChatGroupNoticeEvent;
import com.branoro.im.sdk.events.MessageMineReadEvent;
import com.branoro.im.sdk.events.MessageReadStatusChangeEvent;
import com.branoro.im.sdk.events.MessageReceivedEvent;
import com.branoro.im.sdk.events.MessageSentErrorEvent;
import com.branoro.im.sdk.events.MessageSentEvent;
import com.branoro.im.sdk.manager.FileManager;
import com.branoro.im.sdk.manager.MessageManager;
import com.branoro.im.sdk.manager.SessionManager;
import com.branoro.im.sdk.model.FileStateInfo;
import com.branoro.im.sdk.model.IMMessage;
import com.branoro.im.sdk.type.MessageType;
import com.branoro.luckymoney.activity.UnPackActivity;
import com.branoro.luckymoney.type.LMType;
import com.branoro.map.sdk.event.MdEvent;
import com.branoro.utils.FileUtil;
import com.branoro.utils.GroupUtil;
import com.drarezo.sticker.model.Sticker;
import com.trello.rxlifecycle2.android.FragmentEvent;
import com.yonghui.zsyh.R;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * The message list of the chat screen (ChatActivity) for one session: its stored messages, oldest first, marked
 * read as they show; the list is read again whenever an event says a message of the session changed.
 */
public class ChatFragment extends McBaseFragment {
    private static final String ARG_SID = "sid";

    private String sid;
    private RecyclerView list;
    private final MessageAdapter adapter = new MessageAdapter();

    public static ChatFragment newInstance(String sid) {
        ChatFragment fragment = new ChatFragment();
        Bundle args = new Bundle();
        args.putString(ARG_SID, sid);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        sid = getArguments() == null ? null : getArguments().getString(ARG_SID);
        list = new RecyclerView(inflater.getContext());
        list.setId(R.id.chat_list);
        list.setLayoutManager(new LinearLayoutManager(inflater.getContext()));
        list.setAdapter(adapter);
        reload();
        return list;
    }

    /** Reads the session's messages off the main thread (marking them read) and shows them. */
    public void reload() {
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
                .compose(this.<List<IMMessage>>bindUntilEvent(FragmentEvent.DESTROY_VIEW))
                .subscribe(this::show, MLog::e);
    }

    private void show(List<IMMessage> stored) {
        adapter.data = new ArrayList<>(stored);
        adapter.notifyDataSetChanged();
        scrollToLast();
    }

    public void scrollToLast() {
        if (adapter.getItemCount() > 0) {
            list.scrollToPosition(adapter.getItemCount() - 1);
        }
    }

    private boolean mine(IMMessage message) {
        return message != null && TextUtils.equals(message.getSId(), sid);
    }

    /** A conference's state changed: its rows are drawn again. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ConferenceStatusRefreshEvent event) {
        adapter.notifyDataSetChanged();
    }

    /** A group call notice of this session arrived. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(AVChatGroupNoticeEvent event) {
        if (mine(event.getMessage())) {
            reload();
        }
    }

    /** The session's history was cleared. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ClearSessionEvent event) {
        reload();
    }

    /** A message of this session was stored to be sent: it shows as sending. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(MessageSentEvent event) {
        if (mine(event.getMessage())) {
            reload();
        }
    }

    /** A batch holding a message of this session arrived (the server's copy of a sent one marks it sent). */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onEvent(MessageReceivedEvent event) {
        for (IMMessage message : event.getMessages()) {
            if (mine(message)) {
                reload();
                return;
            }
        }
    }

    /** A sent message of this session was read by others. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(MessageReadStatusChangeEvent event) {
        if (mine(event.getMessage())) {
            reload();
        }
    }

    /** The user read this session on another device. */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onEvent(MessageMineReadEvent event) {
        if (event.getSids() != null && Arrays.asList(event.getSids()).contains(sid)) {
            reload();
        }
    }

    /** The list is to show its newest message. */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onEvent(MessageScrollEvent event) {
        list.post(this::scrollToLast);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(TimeZoneChangeEvent event) {
        adapter.notifyDataSetChanged();
    }

    /** The next voice message is to be played: the list shows the newest. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(AudioAutoPlayEvent event) {
        scrollToLast();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ChatItemViewEvent event) {
        adapter.notifyDataSetChanged();
    }

    /** A message of this session could not be sent: its row shows it failed. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(MessageSentErrorEvent event) {
        if (mine(event.getMessage())) {
            reload();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(MdEvent.MessageClearEvent event) {
        reload();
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
        startActivity(new Intent(getContext(), UnPackActivity.class).putExtra("rid", body.optInt("rid"))
                .putExtra("sendRecordId", body.optInt("sendRecordId")).putExtra("type", LMType.valueOf(body.optString("type", "Lucky")))
                .putExtra("message", body.optString("greeting")).putExtra("sid", sid).putExtra("appKey", message.getApp_key())
                .putExtra("sendId", message.getFId()).putExtra("fName", message.getFName()));
    }

    /** An image or file of the chat: opened when this device has it (an image in the viewer), else downloaded. */
    private void openFile(IMMessage message) {
        FileStateInfo info = MIMClient.getManager(FileManager.class).fetchFileInfoByTaskId(message.getTaskId());
        if (info == null || !info.isOk()) {
            MIMClient.getManager(FileManager.class).downloadFile(message, message.getTaskId());
        } else if (message.getMessageSubType() == MessageType.SubType.MESSAGE_CHAT_IMAGE) {
            ImageDisplayActivity.start(getContext(), message.getElementFile().fName, info.getFilePath());
        } else {
            ChatRecordFileFragment.open(getContext(), message, new File(info.getFilePath()));
        }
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
            row.setOnClickListener(null);
            if (message.getMessageType() == MessageType.MESSAGE_NOTIFICATION_GROUP) {
                // a group notice: its text in the middle
                row.setGravity(Gravity.CENTER);
                row.setText(GroupUtil.getNotice(row.getContext(), message));
                return;
            }
            boolean mine = message.isSender();
            row.setGravity(mine ? Gravity.END : Gravity.START);
            String text = message.getMessageSubType() == MessageType.SubType.MESSAGE_CHAT_STICKER
                    ? Sticker.parseFromJson(message.getBody()).toShortString(row.getContext()) : message.getShortText();
            if (message.getMessageSubType() == MessageType.SubType.MESSAGE_CHAT_AUDIO) {
                // a voice message: its label and length in seconds
                message.serial();
                long ms = message.getDefaultSerialElement() == null ? 0 : message.getDefaultSerialElement().optLong("duration");
                text = row.getContext().getString(R.string.message_session_type_audio) + " " + (ms + 500) / 1000 + "\"";
                row.setOnClickListener(v -> ChatBean.getInstance().playAudio(message));
            }
            MessageType.SubType subType = message.getMessageSubType();
            if (subType == MessageType.SubType.MESSAGE_CHAT_IMAGE || subType == MessageType.SubType.MESSAGE_CHAT_FILE) {
                // an image or a file: its label, name and size; a tap downloads it, or opens it once downloaded
                IMMessage.ElementFile file = message.getElementFile();
                text = row.getContext().getString(subType == MessageType.SubType.MESSAGE_CHAT_IMAGE
                        ? R.string.message_session_type_image : R.string.message_session_type_file)
                        + " " + file.fName + " (" + FileUtil.formatFileSize(file.fSize) + ")";
                row.setOnClickListener(v -> openFile(message));
            } else if (message.getMessageSubType() == MessageType.SubType.MESSAGE_CHAT_SHARE && message.getElementShareInfo() != null) {
                // a shared link: its title, then its address (a link, as in a text)
                IMMessage.ElementShareInfo share = message.getElementShareInfo();
                text = row.getContext().getString(R.string.session_item_share, share.title) + " " + share.url;
            } else if ((message.getMessageType() == MessageType.MESSAGE_CHAT || message.getMessageType() == MessageType.MESSAGE_NOTIFICATION_NORMAL)
                    && subType != MessageType.SubType.UNKNOWN
                    && subType != MessageType.SubType.MESSAGE_CHAT_COMMON && subType != MessageType.SubType.MESSAGE_CHAT_TOMAN
                    && subType != MessageType.SubType.MESSAGE_CHAT_STICKER && subType != MessageType.SubType.MESSAGE_CHAT_AUDIO
                    && subType != MessageType.SubType.MESSAGE_CHAT_RED_PACKET && subType != MessageType.SubType.MESSAGE_CHAT_SHARE) {
                // the other kinds: the text the chat list shows for them (location, task, call ...), without its sender
                String subText = SessionSubtextBean.getSubText(message);
                String sender = message.getFName() + ": ";
                text = subText.startsWith(sender) ? subText.substring(sender.length()) : subText;
            }
            if (message.getMessageSubType() == MessageType.SubType.MESSAGE_CHAT_RED_PACKET) {
                text = row.getContext().getString(R.string.chat_red_packet, redPacketBody(message).optString("greeting"));
                row.setOnClickListener(v -> openRedPacket(message));
            }
            if (message.getMsgDeliveryState() == IMMessage.DeliveryState.MSG_SEND_FAILED.getState()) {
                text = row.getContext().getString(R.string.chat_send_failed) + ": " + text;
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
}
