package com.branoro.im.sdk.utils;

import com.branoro.im.sdk.type.FileCmdType;
import com.google.protobuf.MessageLite;

public class MsgUtil {
    /**
     * A file server frame: 4-byte big-endian length of what follows, 2 bytes sq (big-endian),
     * the command byte, then the message.
     */
    public static byte[] assembleFileRequestBytes(int sq, FileCmdType cmd, MessageLite pb) {
        byte[] body = pb.toByteArray();
        int n = 3 + body.length;
        byte[] out = new byte[4 + n];
        out[0] = (byte) (n >>> 24);
        out[1] = (byte) (n >>> 16);
        out[2] = (byte) (n >>> 8);
        out[3] = (byte) n;
        out[4] = (byte) (sq >>> 8);
        out[5] = (byte) sq;
        out[6] = cmd.getCode();
        System.arraycopy(body, 0, out, 7, body.length);
        return out;
    }
}
