package com.branoro.im.sdk.events;

import com.branoro.im.sdk.model.IMFile;

/**
 * A file transfer finished; for an upload, with the file server's state of the file.
 */
public class FileTransDoneEvent {
    private final String taskId;
    private IMFile.IMFileState imFileState;

    public FileTransDoneEvent(String taskId) {
        this.taskId = taskId;
    }

    public String getTaskId() {
        return taskId;
    }

    public IMFile.IMFileState getImFileState() {
        return imFileState;
    }

    public void setImFileState(IMFile.IMFileState imFileState) {
        this.imFileState = imFileState;
    }
}
