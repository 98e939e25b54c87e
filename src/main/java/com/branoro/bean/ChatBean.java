package com.branoro.bean;

import com.branoro.common.sdk.log.MLog;
import com.branoro.im.sdk.MIMClient;
import com.branoro.im.sdk.events.FileErrorEvent;
import com.branoro.im.sdk.events.FileTransDoneEvent;
import com.branoro.im.sdk.manager.ChatManager;
import com.branoro.im.sdk.manager.FileManager;
import com.branoro.im.sdk.model.IMMessage;
import com.branoro.im.sdk.type.MessageType;
import com.branoro.im.sdk.model.IMFile;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

import java.io.File;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Sends the chat's media messages. A voice message's file is uploaded to the IM file server first (FileManager); once
 * it is there, the message (subtype MESSAGE_CHAT_AUDIO, body fName, fSize, taskId, duration in ms) goes to the
 * session.
 */
public class ChatBean {
    private static ChatBean instance;
    // the uploads under way: their session and duration, by the upload's message
    private final Map<IMMessage, JSONObject> uploads = new ConcurrentHashMap<>();

    public static synchronized ChatBean getInstance() {
        if (instance == null) {
            instance = new ChatBean();
        }
        return instance;
    }

    /**
     * Sends the recorded file at path (ms long) to session sid (uid: the other side of a one-to-one chat); the file is
     * uploaded to the other side (or the session), then the message is sent.
     */
    public void chatAudioMessage(String sid, String uid, String path, long ms, String text, String appKey) {
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        try {
            File file = new File(path);
            IMMessage upload = new IMMessage();
            upload.setSId(sid);
            uploads.put(upload, new JSONObject().put("sid", sid).put("fName", file.getName()).put("fSize", file.length()).put("duration", ms));
            MIMClient.getManager(FileManager.class).sendFileReq(uid == null ? sid : uid, path, IMFile.FileType.FILE_TYPE_OFFLINE, 0, upload);
        } catch (Exception e) {
            MLog.e(e);
        }
    }

    /** An upload is done: its message is sent. */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onEvent(FileTransDoneEvent event) {
        JSONObject body = uploads.remove(event.getMessage());
        if (body == null) {
            return;
        }
        try {
            String sid = (String) body.remove("sid");
            MIMClient.getManager(ChatManager.class).send(sid, MessageType.SubType.MESSAGE_CHAT_AUDIO, body.put("taskId", event.getTaskId()).toString());
        } catch (Exception e) {
            MLog.e(e);
        }
    }

    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onEvent(FileErrorEvent event) {
        if (uploads.remove(event.getMessage()) != null) {
            MLog.e("voice message not uploaded: " + event.getErrCode());
        }
    }
}
