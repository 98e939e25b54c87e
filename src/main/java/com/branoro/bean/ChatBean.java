package com.branoro.bean;

import android.os.Handler;
import android.os.Looper;

import com.branoro.common.sdk.log.MLog;
import com.branoro.im.sdk.MIMClient;
import com.branoro.im.sdk.events.FileErrorEvent;
import com.branoro.im.sdk.events.FileTransDoneEvent;
import com.branoro.im.sdk.manager.AudioManager;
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
 * Sends the chat's media messages. A voice message's, picture's or file's file is uploaded to the IM file server first
 * (FileManager); once it is there, the message (subtype MESSAGE_CHAT_AUDIO, IMAGE or FILE, body fName, fSize, taskId,
 * a voice message's duration in ms) goes to the session. Tapped, a voice message is fetched and played (playAudio).
 */
public class ChatBean {
    private static ChatBean instance;
    // the uploads under way: their session and duration, by the upload's message
    private final Map<IMMessage, JSONObject> uploads = new ConcurrentHashMap<>();
    // the voice messages to be played once their file is here, by their file's taskId
    private final Map<String, Boolean> plays = new ConcurrentHashMap<>();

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
        upload(sid, uid, path, MessageType.SubType.MESSAGE_CHAT_AUDIO, ms);
    }

    /**
     * Sends the picture (subType MESSAGE_CHAT_IMAGE, uploaded with its thumbnail) or file (MESSAGE_CHAT_FILE) at path
     * as a voice message is sent.
     */
    public void chatFileMessage(String sid, String uid, String path, MessageType.SubType subType) {
        upload(sid, uid, path, subType, -1);
    }

    private void upload(String sid, String uid, String path, MessageType.SubType subType, long ms) {
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        try {
            File file = new File(path);
            IMMessage upload = new IMMessage();
            upload.setSId(sid);
            JSONObject body = new JSONObject().put("sid", sid).put("subType", subType.name()).put("fName", file.getName()).put("fSize", file.length());
            uploads.put(upload, ms < 0 ? body : body.put("duration", ms));
            MIMClient.getManager(FileManager.class).sendFileReq(uid == null ? sid : uid, path, IMFile.FileType.FILE_TYPE_OFFLINE,
                    subType == MessageType.SubType.MESSAGE_CHAT_IMAGE ? 1 : 0, upload);
        } catch (Exception e) {
            MLog.e(e);
        }
    }

    /** Plays a voice message: its file is fetched from the file server (or found stored), then played. */
    public void playAudio(IMMessage message) {
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        message.serial();
        if (message.getDefaultSerialElement() == null) {
            return;
        }
        String taskId = message.getDefaultSerialElement().optString("taskId");
        plays.put(taskId, true);
        MIMClient.getManager(FileManager.class).downloadFile(message, taskId);
    }

    /** An upload is done: its message is sent; a voice message's file is here: it plays. */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onEvent(FileTransDoneEvent event) {
        // a file found stored comes without its message: its taskId tells it
        String taskId = event.getMessage() == null || event.getMessage().getDefaultSerialElement() == null
                ? event.getTaskId() : event.getMessage().getDefaultSerialElement().optString("taskId");
        if (taskId != null && plays.remove(taskId) != null) {
            final String path = event.getFileStateInfo().getFilePath();
            new Handler(Looper.getMainLooper()).post(() -> MIMClient.getManager(AudioManager.class).play(path, new AudioManager.CompleteListener() {
                @Override
                public void onStart() {
                }

                @Override
                public void onComplete(boolean finish) {
                }
            }));
            return;
        }
        JSONObject body = event.getMessage() == null ? null : uploads.remove(event.getMessage());
        if (body == null) {
            return;
        }
        try {
            String sid = (String) body.remove("sid");
            MessageType.SubType subType = MessageType.SubType.valueOf((String) body.remove("subType"));
            MIMClient.getManager(ChatManager.class).send(sid, subType, body.put("taskId", event.getTaskId()).toString());
        } catch (Exception e) {
            MLog.e(e);
        }
    }

    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onEvent(FileErrorEvent event) {
        if (event.getMessage() != null && uploads.remove(event.getMessage()) != null) {
            MLog.e("file of a message not transferred: " + event.getErrCode());
        }
    }
}
