/*
 * Carries a transfer task's file information; it adds no state to FileEvent, so subscribers tell
 * it apart only by its class.
 */
package com.branoro.im.sdk.events;

import com.branoro.im.sdk.model.FileStateInfo;
import com.branoro.im.sdk.model.IMMessage;

public class FileTransFileInfoEvent extends FileEvent {
    public FileTransFileInfoEvent(String taskId, FileStateInfo fileStateInfo, IMMessage message) {
        super(taskId, fileStateInfo, message);
    }
}
