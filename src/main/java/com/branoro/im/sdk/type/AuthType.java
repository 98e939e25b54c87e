package com.branoro.im.sdk.type;

/**
 * Outcome of an IM login or of the running session, carried by AuthEvent.
 */
public enum AuthType {
    LOGIN_SUCCESS,
    LOGIN_FAILED,
    KICKED,
    NETWORK_ERROR,
    CONNECT_FAILED,
    /** The connection of a running session was lost. */
    DISCONNECT,
    /** Connecting to the IM server. */
    CONNECTING,
    /** Connected, logging in. */
    CONNECTED,
    /** The server did not answer in time. */
    TIMEOUT
}
