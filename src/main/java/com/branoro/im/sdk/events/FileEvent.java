package com.branoro.im.sdk.events;

import com.branoro.im.sdk.model.FileStateInfo;
import com.branoro.im.sdk.model.IMMessage;

/**
 * A file transfer event of one task, for one message waiting on it (posted on the default EventBus).
 */
public class FileEvent {
    private final String taskId;
    private final FileStateInfo fileStateInfo;
    private final IMMessage message;

    public FileEvent(String taskId, FileStateInfo fileStateInfo, IMMessage message) {
        this.taskId = taskId;
        this.fileStateInfo = fileStateInfo;
        this.message = message;
    }

    public String getTaskId() {
        return taskId;
    }

    public FileStateInfo getFileStateInfo() {
        return fileStateInfo;
    }

    public IMMessage getMessage() {
        return message;
    }
}
