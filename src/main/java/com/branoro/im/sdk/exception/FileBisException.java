package com.branoro.im.sdk.exception;

/**
 * A FileInterceptor's refusal of a transfer; errStringResId says why (a string resource).
 */
public class FileBisException extends Exception {
    public final int errStringResId;

    public FileBisException(int errStringResId) {
        this.errStringResId = errStringResId;
    }
}
