package com.branoro.im.sdk.utils;

import com.google.protobuf.MessageLite;

public class PBFormat {
    /** The message's fields as text, for the log. */
    public static String format(MessageLite pb) {
        return pb == null ? "null" : pb.toString();
    }
}
