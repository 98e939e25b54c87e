package com.branoro.im.sdk.network;

import com.branoro.im.sdk.MIMSdkOption;

import com.branoro.im.sdk.model.IMMessage;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * A request on the IM main channel: {sq, cid, data} in an IMFrame. The prepare methods return the
 * framed bytes, ready to write.
 */
public class IMRequest {
    private static final AtomicInteger SQ = new AtomicInteger();

    private final int sq;
    private final String cid;
    private final JSONObject data;

    public IMRequest(int sq, String cid, JSONObject data) {
        this.sq = sq;
        this.cid = cid;
        this.data = data == null ? new JSONObject() : data;
    }

    /** Reads a request from a received frame. */
    public static IMRequest from(JSONObject frame) {
        return new IMRequest(frame.optInt("sq"), frame.optString("cid"), frame.optJSONObject("data"));
    }

    public static byte[] prepareLogin(MIMSdkOption option, String appKey) {
        try {
            JSONObject data = new JSONObject()
                    .put("username", option.username)
                    .put("password", option.password)
                    .put("accessToken", option.accessToken)
                    .put("passwordType", option.passwordType)
                    .put("isRestart", option.isRestart)
                    .put("appKey", appKey);
            return new IMRequest(SQ.incrementAndGet(), "login", data).toBytes();
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /** A message to send (cid "sendMsg"): its mid, sid, receiver, type, subtype, body and @-mentions. */
    public static byte[] prepareSendMsg(IMMessage message) {
        try {
            JSONObject data = new JSONObject()
                    .put("mid", message.getMid())
                    .put("sId", message.getSId())
                    .put("toId", message.getToId())
                    .put("scene", message.getScene())
                    .put("type", message.getType())
                    .put("subType", message.getSubType())
                    .put("body", message.getBody())
                    .put("atIds", message.getAtIds())
                    .put("fApp", message.getfApp());
            return new IMRequest(SQ.incrementAndGet(), "sendMsg", data).toBytes();
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /** Asks whether a group's shared file (taskId) is still on the server; the reply comes under getSq(). */
    public static IMRequest prepareCheckTeamShareFile(String teamId, String taskId) {
        try {
            return new IMRequest(SQ.incrementAndGet(), "check_team_sharefile_exist",
                    new JSONObject().put("team_id", teamId).put("taskId", taskId));
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /** A request of the given cid with its data. */
    public static byte[] prepare(String cid, JSONObject data) {
        return new IMRequest(SQ.incrementAndGet(), cid, data).toBytes();
    }

    public static byte[] prepareSyncDone() {
        return new IMRequest(SQ.incrementAndGet(), "syncDone", null).toBytes();
    }

    public byte[] toBytes() {
        try {
            return IMFrame.frame(new JSONObject().put("sq", sq).put("cid", cid).put("data", data));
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

    public JSONObject getData() {
        return data;
    }
}
