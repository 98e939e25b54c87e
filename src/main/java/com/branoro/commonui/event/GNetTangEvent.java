package com.branoro.commonui.event;

/**
 * Events of the conference-call service (GNetTang): a call from a single chat or a group chat,
 * members added to a group call, a single call turned into a group call.
 */
public class GNetTangEvent {
    public static class SingleChatEvent {
    }

    public static class GroupChatEvent {
    }

    public static class GroupMemberAddEvent {
    }

    public static class SingleChangeGroupEvent {
    }
}
