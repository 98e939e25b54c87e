package com.branoro.im.sdk.type;

/**
 * Outcome of an IM login or of the running session, carried by AuthEvent.
 */
public enum AuthType {
    LOGIN_SUCCESS,
    LOGIN_FAILED,
    KICKED,
    NETWORK_ERROR,
    CONNECT_FAILED
}
