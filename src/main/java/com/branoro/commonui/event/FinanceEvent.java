package com.branoro.commonui.event;

import android.content.Intent;
import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Posted when a finance check (face liveness) has finished; handleResult turns the check screen's result into the
 * answer the web page gets.
 */
public class FinanceEvent {

    /** {isSuccess: true, errCode: 0} with each extra of the result. */
    public static String handleResult(Intent data) {
        JSONObject json = new JSONObject();
        try {
            Bundle extras = data == null ? null : data.getExtras();
            if (extras != null) {
                for (String key : extras.keySet()) {
                    json.put(key, JSONObject.wrap(extras.get(key)));
                }
            }
            json.put("isSuccess", true);
            json.put("errCode", 0);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return json.toString();
    }
}
