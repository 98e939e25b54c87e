package com.branoro.im.sdk.type;

/**
 * Outcome carried by the SDK's request-reply events.
 */
public enum ResultType {
    SUCCESS,
    FAIL
}
