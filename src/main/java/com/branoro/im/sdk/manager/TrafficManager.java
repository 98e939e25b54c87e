package com.branoro.im.sdk.manager;

import io.netty.channel.ChannelHandler;

/**
 * Counts the bytes of the file connections.
 */
public interface TrafficManager {
    /** The shared pipeline handler that counts what passes. */
    ChannelHandler getHandler();
}
