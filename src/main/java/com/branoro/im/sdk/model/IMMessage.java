package com.branoro.im.sdk.model;

import android.text.TextUtils;

import com.branoro.common.sdk.log.MLog;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;

/**
 * One IM message as the server sends it (fields named like the wire JSON: mid, sId, fId, fName,
 * body, timestamp). The body is JSON text; serial() parses it into the element the message
 * carries.
 */
public class IMMessage implements Serializable {
    private static final long serialVersionUID = 1L;

    private String mid;
    private String sId;
    private String fId;
    private String fName;
    private String body;
    private long timestamp;

    /**
     * The parsed body; rebuilt by serial(), never stored or serialized.
     */
    private transient JSONObject element;

    /**
     * Parses body into the message element once. An empty or non-JSON body leaves no element;
     * a parse failure is logged.
     */
    public void serial() {
        if (element != null || TextUtils.isEmpty(body)) {
            return;
        }
        try {
            element = new JSONObject(body);
        } catch (JSONException e) {
            MLog.e(e);
        }
    }
}
