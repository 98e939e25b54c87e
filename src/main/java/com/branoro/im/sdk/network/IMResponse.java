package com.branoro.im.sdk.network;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A reply or push on the IM main channel: {sq, cid, success, errorCode, errorMsg, data} in an
 * IMFrame. A reply carries the sq of its request; a push (kicked, msg, ...) carries 0. data is an
 * object, or JSON text in a string (setCache).
 */
public class IMResponse {
    private final int sq;
    private final String cid;
    private final boolean success;
    private final String errorCode;
    private final String errorMsg;
    private final JSONObject data;
    /** data as sent when it came as a string. */
    private String dataText;

    public IMResponse(int sq, String cid, boolean success, String errorCode, String errorMsg, JSONObject data) {
        this.sq = sq;
        this.cid = cid;
        this.success = success;
        this.errorCode = errorCode;
        this.errorMsg = errorMsg;
        this.data = data;
    }

    public static IMResponse from(JSONObject frame) {
        Object raw = frame.opt("data");
        JSONObject data = frame.optJSONObject("data");
        if (raw instanceof String) {
            try {
                data = new JSONObject((String) raw);
            } catch (JSONException e) {
                // not an object: only getData() gives it
            }
        }
        IMResponse response = new IMResponse(frame.optInt("sq"), frame.optString("cid"), frame.optBoolean("success"),
                frame.isNull("errorCode") ? null : frame.optString("errorCode"),
                frame.isNull("errorMsg") ? null : frame.optString("errorMsg"), data);
        if (raw instanceof String) {
            response.dataText = (String) raw;
        }
        return response;
    }

    public byte[] toBytes() {
        try {
            return IMFrame.frame(new JSONObject().put("sq", sq).put("cid", cid).put("success", success)
                    .put("errorCode", errorCode).put("errorMsg", errorMsg).put("data", data));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    public int getSq() {
        return sq;
    }

    public String getCid() {
        return cid;
    }

    public boolean isSuccess() {
        return success;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    /** The data as JSON text (a setCache push carries its settings this way), or null when there is none. */
    public String getData() {
        return dataText != null ? dataText : data == null ? null : data.toString();
    }

    /** The data object, or null when the message has none. */
    public JSONObject getDataObject() {
        return data;
    }
}
