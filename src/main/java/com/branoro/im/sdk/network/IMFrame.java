package com.branoro.im.sdk.network;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.nio.charset.Charset;

/**
 * The framing of the IM main channel, both ways: one JSON object as UTF-8, led by its byte length
 * as a 4-byte big-endian int. Requests are {sq, cid, data} (IMRequest), replies and pushes
 * {sq, cid, success, errorCode, errorMsg, data} (IMResponse).
 */
public final class IMFrame {
    private static final Charset UTF8 = Charset.forName("UTF-8");
    /** Frames above this size are refused as a broken stream. */
    static final int MAX_LENGTH = 8 * 1024 * 1024;

    private IMFrame() {
    }

    public static byte[] frame(JSONObject json) {
        byte[] body = json.toString().getBytes(UTF8);
        byte[] out = new byte[4 + body.length];
        int n = body.length;
        out[0] = (byte) (n >>> 24);
        out[1] = (byte) (n >>> 16);
        out[2] = (byte) (n >>> 8);
        out[3] = (byte) n;
        System.arraycopy(body, 0, out, 4, n);
        return out;
    }

    /** The JSON of a frame's body (the bytes after the length). */
    public static JSONObject parse(byte[] body) throws IOException {
        try {
            return new JSONObject(new String(body, UTF8));
        } catch (JSONException e) {
            throw new IOException("bad IM frame", e);
        }
    }

    /** The next frame's JSON, or null when the stream ended before a frame began. */
    public static JSONObject read(DataInputStream in) throws IOException {
        int n;
        try {
            n = in.readInt();
        } catch (EOFException e) {
            return null;
        }
        if (n < 0 || n > MAX_LENGTH) {
            throw new IOException("bad IM frame length " + n);
        }
        byte[] body = new byte[n];
        in.readFully(body);
        return parse(body);
    }
}
