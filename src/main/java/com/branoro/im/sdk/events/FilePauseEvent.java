/*
 * Marks a paused transfer; it adds no state to FileEvent, so subscribers tell it apart only by its
 * class.
 */
package com.branoro.im.sdk.events;

import com.branoro.im.sdk.model.FileStateInfo;
import com.branoro.im.sdk.model.IMMessage;

public class FilePauseEvent extends FileEvent {
    public FilePauseEvent(String taskId, FileStateInfo fileStateInfo, IMMessage message) {
        super(taskId, fileStateInfo, message);
    }
}
