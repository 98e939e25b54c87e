package com.branoro.im.sdk.utils;

public class ByteUtil {
    /** The big-endian unsigned value of the bytes (at most 4). */
    public static int byteArrayToInt(byte[] bytes) {
        int value = 0;
        for (byte b : bytes) {
            value = (value << 8) | (b & 0xff);
        }
        return value;
    }
}
