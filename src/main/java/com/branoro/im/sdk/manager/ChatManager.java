package com.branoro.im.sdk.manager;

/**
 * Sending on the IM main channel.
 */
public interface ChatManager {

    /** Writes an already framed request (IMRequest.prepare...) to the main channel; false when not connected. */
    boolean sendBytes(byte[] bytes);
}
