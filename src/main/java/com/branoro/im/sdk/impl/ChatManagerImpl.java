package com.branoro.im.sdk.impl;

import com.branoro.im.sdk.MIMClient;
import com.branoro.im.sdk.manager.ChatManager;

/**
 * Sends on the client's current main channel.
 */
public class ChatManagerImpl implements ChatManager {
    @Override
    public boolean sendBytes(byte[] bytes) {
        return MIMClient.send(bytes);
    }
}
