package com.branoro.im.sdk.type;

/**
 * Kind of chat a session id stands for: a one-to-one chat or a group chat.
 */
public enum SidType {
    CONTACT,
    GROUPCHAT
}
