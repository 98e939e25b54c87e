package com.branoro.im.sdk.type;

/**
 * Kind of chat a session id stands for: a one-to-one chat, a group chat or group notices.
 */
public enum SidType {
    CONTACT,
    GROUPCHAT,
    // the session of group notices (SessionSubtextBean)
    GROUP_NOTICE
}
