package com.branoro.im.sdk.filter;

import com.branoro.im.sdk.model.IMMessage;

/**
 * A step of the received-message chain: may adjust the message; returns true to drop it.
 */
public interface MsgFilter {
    boolean filter(IMMessage message);
}
