/*
 * Marks a finished transfer of one task and extends FileEvent with the server's file state. No
 * constructor sets that state; it stays null until setImFileState is called.
 */
package com.branoro.im.sdk.events;

import com.branoro.im.sdk.model.FileStateInfo;
import com.branoro.im.sdk.model.IMFile;
import com.branoro.im.sdk.model.IMMessage;

public class FileTransDoneEvent extends FileEvent {
    /** The server's final state of an upload; null for a download. */
    private IMFile.IMFileState imFileState;

    public FileTransDoneEvent(String taskId, FileStateInfo fileStateInfo, IMMessage message) {
        super(taskId, fileStateInfo, message);
    }

    /**
     * Only the task id is known here: the state info and the message are null.
     */
    public FileTransDoneEvent(String taskId) {
        this(taskId, null, null);
    }

    public IMFile.IMFileState getImFileState() {
        return imFileState;
    }

    public void setImFileState(IMFile.IMFileState imFileState) {
        this.imFileState = imFileState;
    }
}
