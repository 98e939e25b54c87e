package com.branoro.im.sdk.events;

import com.branoro.im.sdk.model.IMMessage;

/**
 * A failed transfer: a local error (errStringResId, a string resource) or the server's result code
 * (errCode).
 */
public class FileErrorEvent extends FileEvent {
    private final int errStringResId;
    private final int errCode;

    private FileErrorEvent(String taskId, IMMessage message, int errStringResId, int errCode) {
        super(taskId, null, message);
        this.errStringResId = errStringResId;
        this.errCode = errCode;
    }

    /** The string resource of a local error, 0 for a server error. */
    public int getErrStringResId() {
        return errStringResId;
    }

    /** The server's result code, 0 for a local error. */
    public boolean isRemote() {
        return errStringResId == 0;
    }

    public int getErrCode() {
        return errCode;
    }

    public static class Builder {
        private String taskId;

        public Builder taskId(String taskId) {
            this.taskId = taskId;
            return this;
        }

        /** A string resource id (0x7f......) is a local error, any other code the server's. */
        public FileErrorEvent buildAutoError(int code, IMMessage message) {
            return (code >>> 24) == 0x7f ? buildLocalError(code, message) : buildRemoteError(code, message);
        }

        public FileErrorEvent buildLocalError(int errStringResId, IMMessage message, String taskId) {
            return new FileErrorEvent(taskId, message, errStringResId, 0);
        }

        public FileErrorEvent buildLocalError(int errStringResId, IMMessage message) {
            return buildLocalError(errStringResId, message, taskId);
        }

        public FileErrorEvent buildRemoteError(int errCode, IMMessage message) {
            return new FileErrorEvent(taskId, message, 0, errCode);
        }
    }
}
