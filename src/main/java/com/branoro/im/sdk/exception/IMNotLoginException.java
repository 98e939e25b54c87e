package com.branoro.im.sdk.exception;

/**
 * Thrown when an IM call needs a logged-in client and there is none.
 */
public class IMNotLoginException extends Exception {

    public IMNotLoginException(String message) {
        super(message);
    }
}
