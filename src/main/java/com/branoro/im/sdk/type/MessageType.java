package com.branoro.im.sdk.type;

/**
 * Kind of a message, from its wire "type": chats, one-to-one notices, group notices and service
 * numbers' messages. SubType is the wire "subType" within a type.
 */
public enum MessageType {
    MESSAGE_CHAT(0),
    MESSAGE_NOTIFICATION_NORMAL(1),
    MESSAGE_NOTIFICATION_GROUP(2),
    MESSAGE_OTHER(3);

    private final int value;

    MessageType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /** The type of a wire value; unknown values count as MESSAGE_OTHER. */
    public static MessageType valueOf(int value) {
        for (MessageType type : values()) {
            if (type.value == value) {
                return type;
            }
        }
        return MESSAGE_OTHER;
    }

    public enum SubType {
        // a file (body: fName, fSize, taskId, sharefileId); the value is the one the IM stand-in uses
        MESSAGE_CHAT_FILE(MESSAGE_CHAT, 5),
        MESSAGE_CHAT_TELEPHONE(MESSAGE_CHAT, 10),
        // a video conference invitation (GroupUtil's notice text); the value is one of its own
        MESSAGE_CHAT_VIDEO_CONFERENCE(MESSAGE_CHAT, 13),
        MESSAGE_CHAT_TASKMNG(MESSAGE_CHAT, 11),
        MESSAGE_CHAT_TASK_NOTICE(MESSAGE_CHAT, 12),
        // a sticker of the picker (body: com.drarezo.sticker.model.Sticker's JSON); the value is one of its own
        MESSAGE_CHAT_STICKER(MESSAGE_CHAT, 40),
        // a red packet (body: rid, type (LMType's name), greeting, sendRecordId); the value is one of its own
        MESSAGE_CHAT_RED_PACKET(MESSAGE_CHAT, 41),

        MESSAGE_NOTIFICATION_NORMAL_P2P_MSG_READ(MESSAGE_NOTIFICATION_NORMAL, 1),
        MESSAGE_NOTIFICATION_NORMAL_P2P_MSG_MINE_READ(MESSAGE_NOTIFICATION_NORMAL, 2),
        MESSAGE_NOTIFICATION_NORMAL_P2P_MSG_CANCEL(MESSAGE_NOTIFICATION_NORMAL, 3),
        MESSAGE_NOTIFICATION_NORMAL_P2P_RED_PACKET_TIP(MESSAGE_NOTIFICATION_NORMAL, 4),
        MESSAGE_NOTIFICATION_NORMAL_P2P_FILE_TIP(MESSAGE_NOTIFICATION_NORMAL, 5),

        MESSAGE_NOTIFICATION_GROUP_CREATE_BEPASSIVE(MESSAGE_NOTIFICATION_GROUP, 1),
        // "2" is the value ResponseHandler's apply-notice queries use.
        MESSAGE_NOTIFICATION_GROUP_MEMBER_APPLY_INVITE(MESSAGE_NOTIFICATION_GROUP, 2),
        MESSAGE_NOTIFICATION_GROUP_JOIN(MESSAGE_NOTIFICATION_GROUP, 3),
        MESSAGE_NOTIFICATION_GROUP_KICK(MESSAGE_NOTIFICATION_GROUP, 4),
        MESSAGE_NOTIFICATION_GROUP_QUIT(MESSAGE_NOTIFICATION_GROUP, 5),
        MESSAGE_NOTIFICATION_GROUP_DISMISS(MESSAGE_NOTIFICATION_GROUP, 6),
        MESSAGE_NOTIFICATION_GROUP_MODIFY(MESSAGE_NOTIFICATION_GROUP, 7),
        MESSAGE_NOTIFICATION_GROUP_CREATOR_CHANGE(MESSAGE_NOTIFICATION_GROUP, 8),
        MESSAGE_NOTIFICATION_GROUP_MANAGER_ADD(MESSAGE_NOTIFICATION_GROUP, 9),
        MESSAGE_NOTIFICATION_GROUP_MANAGER_REMOVE(MESSAGE_NOTIFICATION_GROUP, 10),
        MESSAGE_NOTIFICATION_GROUP_UPDATE_MEMBER_INFO(MESSAGE_NOTIFICATION_GROUP, 11),
        MESSAGE_NOTIFICATION_GROUP_REJECT(MESSAGE_NOTIFICATION_GROUP, 12),
        MESSAGE_NOTIFICATION_GROUP_AGREE(MESSAGE_NOTIFICATION_GROUP, 13),
        MESSAGE_NOTIFICATION_GROUP_CALL_AVCHAT(MESSAGE_NOTIFICATION_GROUP, 14),
        MESSAGE_NOTIFICATION_GROUP_TIPS_ADD_PRIVATE_GROUP(MESSAGE_NOTIFICATION_GROUP, 15),
        // The names GroupUtil's notice texts use (another version of this list), at values of their own.
        MESSAGE_NOTIFICATION_GROUP_CREATE(MESSAGE_NOTIFICATION_GROUP, 16),
        MESSAGE_NOTIFICATION_GROUP_CREATE_PRIVATE(MESSAGE_NOTIFICATION_GROUP, 17),
        MESSAGE_NOTIFICATION_GROUP_NEW(MESSAGE_NOTIFICATION_GROUP, 18),
        MESSAGE_NOTIFICATION_GROUP_MEMBER_ADDED(MESSAGE_NOTIFICATION_GROUP, 19),
        MESSAGE_NOTIFICATION_GROUP_MEMBER_REMOVED(MESSAGE_NOTIFICATION_GROUP, 20),
        MESSAGE_NOTIFICATION_GROUP_MEMBER_INFO_CHANGED(MESSAGE_NOTIFICATION_GROUP, 21),
        MESSAGE_NOTIFICATION_GROUP_INFO_CHANGED(MESSAGE_NOTIFICATION_GROUP, 22),
        MESSAGE_NOTIFICATION_GROUP_DISMISSED(MESSAGE_NOTIFICATION_GROUP, 23),
        MESSAGE_NOTIFICATION_GROUP_CREATOR_CHANGED(MESSAGE_NOTIFICATION_GROUP, 24),
        MESSAGE_NOTIFICATION_GROUP_MANAGER_ADDED(MESSAGE_NOTIFICATION_GROUP, 25),
        MESSAGE_NOTIFICATION_GROUP_MANAGER_REMOVED(MESSAGE_NOTIFICATION_GROUP, 26),
        MESSAGE_NOTIFICATION_GROUP_BULLETIN_ADDED(MESSAGE_NOTIFICATION_GROUP, 27),
        MESSAGE_NOTIFICATION_GROUP_BULLETIN_REMOVED(MESSAGE_NOTIFICATION_GROUP, 28),
        MESSAGE_NOTIFICATION_GROUP_AV_CHAT(MESSAGE_NOTIFICATION_GROUP, 29),
        MESSAGE_NOTIFICATION_GROUP_REJECT_INVITE(MESSAGE_NOTIFICATION_GROUP, 30),
        MESSAGE_NOTIFICATION_GROUP_FILE_ADDED(MESSAGE_NOTIFICATION_GROUP, 31),
        MESSAGE_NOTIFICATION_GROUP_FILE_REMOVED(MESSAGE_NOTIFICATION_GROUP, 32),
        MESSAGE_NOTIFICATION_GROUP_P2P_JOINED(MESSAGE_NOTIFICATION_GROUP, 33),
        MESSAGE_NOTIFICATION_GROUP_P2P_LEAVED(MESSAGE_NOTIFICATION_GROUP, 34),

        UNKNOWN(MESSAGE_OTHER, -1);

        private final MessageType type;
        private final int value;

        SubType(MessageType type, int value) {
            this.type = type;
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        /** The subtype of a wire subType within type; UNKNOWN when there is none. */
        public static SubType valueOf(MessageType type, int value) {
            for (SubType subType : values()) {
                if (subType.type == type && subType.value == value) {
                    return subType;
                }
            }
            return UNKNOWN;
        }
    }
}
