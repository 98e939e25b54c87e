package com.branoro.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.branoro.activity.ChatRecordActivity;
import com.branoro.activity.ImageDisplayActivity;
import com.branoro.adapter.ChatRecordImageAdapter;
import com.branoro.im.sdk.MIMClient;
import com.branoro.im.sdk.events.FileTransDoneEvent;
import com.branoro.im.sdk.manager.FileManager;
import com.branoro.im.sdk.model.FileStateInfo;
import com.branoro.im.sdk.model.IMMessage;
import com.branoro.im.sdk.type.MessageType;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The history's images tab: the chat's image messages in a grid under month headers, each shown through
 * IMMessageLoader; a tap shows the image whole (its original downloaded first when this device lacks it).
 */
public class ChatRecordImageFragment extends McBaseFragment {
    private static final String ARG_SID = "sid";

    private ChatRecordImageAdapter adapter;
    /** The image whose original is downloading to be shown. */
    private IMMessage opening;

    public static ChatRecordImageFragment newInstance(String sid) {
        ChatRecordImageFragment fragment = new ChatRecordImageFragment();
        Bundle args = new Bundle();
        args.putString(ARG_SID, sid);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        String sid = getArguments().getString(ARG_SID);
        adapter = new ChatRecordImageAdapter(inflater.getContext());
        adapter.setOnItemClickListener(this::open);
        return ChatRecordActivity.recordList(this, new StaggeredGridLayoutManager(4, StaggeredGridLayoutManager.VERTICAL),
                adapter, () -> ChatRecordActivity.query(sid, MessageType.SubType.MESSAGE_CHAT_IMAGE));
    }

    private void open(IMMessage message) {
        FileStateInfo info = MIMClient.getManager(FileManager.class).fetchFileInfoByTaskId(message.getTaskId());
        if (info != null && info.isOk()) {
            ImageDisplayActivity.start(getContext(), message.getElementFile().fName, info.getFilePath());
        } else {
            opening = message;
            MIMClient.getManager(FileManager.class).downloadFile(message, message.getTaskId());
        }
    }

    /** An image's file arrived: its cell is drawn again, and the image waited for shows. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(FileTransDoneEvent event) {
        adapter.notifyItem(event.getTaskId());
        if (opening != null && event.getMessage() == opening) {
            opening = null;
            ImageDisplayActivity.start(getContext(), event.getMessage().getElementFile().fName, event.getFileStateInfo().getFilePath());
        }
    }
}
