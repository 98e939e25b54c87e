package com.branoro.im.sdk.filter;

import com.branoro.im.sdk.model.IMMessage;

/**
 * Gives a message without a usable time the receive time, so it sorts last in its batch. Never
 * drops.
 */
public class IMTimeFixHandler implements MsgFilter {
    @Override
    public boolean filter(IMMessage message) {
        if (message.getTimestamp() <= 0) {
            message.setTimestamp(System.currentTimeMillis());
        }
        return false;
    }
}
