package com.branoro.im.sdk.type;

/**
 * The command byte of a file server frame (byte 2, after the 2-byte sq); names as the IMFile messages.
 */
public enum FileCmdType {
    IMSendFileReq(1),
    IMSendFileRsp(2),
    IMReceiveFileReq(3),
    IMReceiveFileRsp(4),
    IMFilePullDataReq(5),
    IMFilePullDataRsp(6),
    IMFileState(7);

    private final byte code;

    FileCmdType(int code) {
        this.code = (byte) code;
    }

    public byte getCode() {
        return code;
    }

    /** The command of a code; IllegalArgumentException for an unknown one. */
    public static FileCmdType valueOf(byte code) {
        for (FileCmdType type : values()) {
            if (type.code == code) {
                return type;
            }
        }
        throw new IllegalArgumentException("unknown file command " + code);
    }
}
