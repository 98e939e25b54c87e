/*
 * Lists a chat's file messages and drives their transfers from taps. A tap chooses open, pause,
 * resume or download from the row's current transfer state. The file manager's progress, done and
 * pause events are fed back to the adapter so the rows redraw. The list itself is built by
 * ChatRecordActivity.recordList from a query of the chat's file-subtype messages. open is static
 * and needs only a context, the message and the local file.
 */
package com.branoro.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;

import com.branoro.activity.ChatRecordActivity;
import com.branoro.adapter.ChatRecordFileAdapter;
import com.branoro.im.sdk.MIMClient;
import com.branoro.im.sdk.events.FilePauseEvent;
import com.branoro.im.sdk.events.FileTransDoneEvent;
import com.branoro.im.sdk.events.FileTransProcessEvent;
import com.branoro.im.sdk.manager.FileManager;
import com.branoro.im.sdk.model.FileStateInfo;
import com.branoro.im.sdk.model.IMMessage;
import com.branoro.im.sdk.type.MessageType;
import com.branoro.utils.FileUtil;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.io.File;

/**
 * The history's files tab: the chat's file messages under month headers with their transfer state; a tap
 * downloads a file (pauses a download, resumes a paused one) or opens a downloaded one.
 */
public class ChatRecordFileFragment extends McBaseFragment {
    private static final String ARG_SID = "sid";

    /**
     * Recreated with each view and released in onDestroyView.
     */
    private ChatRecordFileAdapter adapter;

    public static ChatRecordFileFragment newInstance(String sid) {
        ChatRecordFileFragment fragment = new ChatRecordFileFragment();
        Bundle args = new Bundle();
        args.putString(ARG_SID, sid);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        String sid = getArguments().getString(ARG_SID);
        adapter = new ChatRecordFileAdapter();
        // Taps reach tap with the row's wrapper, which carries the message and its last known
        // transfer state.
        adapter.setOnItemClickListener((view, item) -> tap(item));
        return ChatRecordActivity.recordList(this, new LinearLayoutManager(inflater.getContext()), adapter,
                () -> ChatRecordActivity.query(sid, MessageType.SubType.MESSAGE_CHAT_FILE));
    }

    @Override
    public void onDestroyView() {
        // The adapter is released before the fragment's own view teardown runs.
        adapter.onDestroy();
        super.onDestroyView();
    }

    private void tap(ChatRecordFileAdapter.FileWrapper item) {
        IMMessage message = (IMMessage) item.obj;
        FileManager files = MIMClient.getManager(FileManager.class);
        FileStateInfo info = item.fileStateInfo;
        // A finished file is opened before the other checks are tried. A null state, or any state
        // other than transferring or paused, falls through to a fresh download.
        if (info != null && info.isOk()) {
            open(getContext(), message, new File(info.getFilePath()));
        } else if (info != null && info.getTransState() == FileStateInfo.TRANS_STATE.TRANSING) {
            // Pause, resume and download all address the transfer by the message's task id.
            files.pause(message.getTaskId(), message);
        } else if (info != null && info.getTransState() == FileStateInfo.TRANS_STATE.PAUSE) {
            files.resume(message.getTaskId(), message);
        } else {
            files.downloadFile(message, message.getTaskId());
        }
    }

    /** Hands a downloaded file (of a file message) to the apps that view its kind (the chat's file rows too). */
    public static void open(Context context, IMMessage message, File file) {
        // The MIME type comes from the extension of the message's file name, not of the local
        // file's name.
        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(FileUtil.getExtensionName(message.getElementFile().fName));
        Intent intent = new Intent(Intent.ACTION_VIEW)
                .setDataAndType(FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file), type == null ? "*/*" : type)
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // The chooser is titled with the message's file name.
        context.startActivity(Intent.createChooser(intent, message.getElementFile().fName));
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(FileTransProcessEvent event) {
        // All three transfer events arrive on the main thread and are handled alike: the new state
        // goes to the adapter, which redraws the matching row.
        adapter.notifyItemProgress(event.getFileStateInfo());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(FileTransDoneEvent event) {
        adapter.notifyItemProgress(event.getFileStateInfo());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(FilePauseEvent event) {
        adapter.notifyItemProgress(event.getFileStateInfo());
    }
}
