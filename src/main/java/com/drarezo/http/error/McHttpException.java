package com.drarezo.http.error;

/**
 * A result whose code is not a success code. The message is the server's msg (may be empty).
 */
public class McHttpException extends Exception {
    private final int errorCode;

    public McHttpException(int errorCode, String msg) {
        super(msg);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
