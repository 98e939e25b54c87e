package com.branoro.im.sdk.network;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A reply or push on the IM main channel: {sq, cid, success, errorCode, errorMsg, data} in an
 * IMFrame. A reply carries the sq of its request; a push (kicked, msg, ...) carries 0.
 */
public class IMResponse {
    private final int sq;
    private final String cid;
    private final boolean success;
    private final String errorCode;
    private final String errorMsg;
    private final JSONObject data;

    public IMResponse(int sq, String cid, boolean success, String errorCode, String errorMsg, JSONObject data) {
        this.sq = sq;
        this.cid = cid;
        this.success = success;
        this.errorCode = errorCode;
        this.errorMsg = errorMsg;
        this.data = data;
    }

    public static IMResponse from(JSONObject frame) {
        return new IMResponse(frame.optInt("sq"), frame.optString("cid"), frame.optBoolean("success"),
                frame.isNull("errorCode") ? null : frame.optString("errorCode"),
                frame.isNull("errorMsg") ? null : frame.optString("errorMsg"), frame.optJSONObject("data"));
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

    /** The data object, or null when the message has none. */
    public JSONObject getDataObject() {
        return data;
    }
}
