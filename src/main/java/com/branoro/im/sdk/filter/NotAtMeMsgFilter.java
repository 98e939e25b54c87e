package com.branoro.im.sdk.filter;

import com.branoro.im.sdk.model.IMMessage;

/**
 * Clears the @me flag of the user's own messages (a user does not remind himself). Never drops.
 */
public class NotAtMeMsgFilter implements MsgFilter {
    @Override
    public boolean filter(IMMessage message) {
        if (message.isSender()) {
            message.setIsAtMe(0);
        }
        return false;
    }
}
