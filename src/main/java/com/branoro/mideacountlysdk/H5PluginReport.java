/*
 * Routes a web-page plugin event to the shared singleton, reading the first element of args as a
 * JSON object. A crashLog event with a non-empty action_erro_describe becomes a crash report. The
 * onClick, onLongClick, slidingLeft, slidingRight and customEvent events become the matching
 * native action records when both page_name and button_link_name are present.
 */
package com.branoro.mideacountlysdk;

import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class H5PluginReport {

    public static void execute(String event, JSONArray args) {
        // 数据上报
        String button_link_name = "";
        String page_name = "";
        String description = "";
        JSONObject jsonObject = null;
        try {
            jsonObject = args.getJSONObject(0);
        } catch (JSONException e) {
            e.printStackTrace();
        }
//        {"page_name":"IOT->智能家居->用户管理","button_link_name":"设备监控","opt_system_type":"web","identifier":"10008","widget_name":"智能家居H5","widget_version":"1000","status":"1","input_type":"","action_name":"设备监控_周"}
        if (event.equals("crashLog")) {
            description = jsonObject.optString("action_erro_describe");
            if (!TextUtils.isEmpty(description)) Countly.sharedInstance().crashReport(description);
        } else {
            button_link_name = jsonObject.optString("button_link_name");
            page_name = jsonObject.optString("page_name");
        }

        // For crashLog both names are still empty, so processing ends here after the crash report;
        // other events missing either name are dropped.
        if (TextUtils.isEmpty(button_link_name) || TextUtils.isEmpty(page_name)) return;

        // Unrecognized event names fall through and report nothing.
        if (event.equals("onClick")) {
            Countly.sharedInstance().onClick(page_name, button_link_name);
        } else if (event.equals("onLongClick")) {
            Countly.sharedInstance().onLongClick(page_name, button_link_name);
        } else if (event.equals("slidingLeft")) {
            Countly.sharedInstance().slidingLeft(page_name, button_link_name);
        } else if (event.equals("slidingRight")) {
            Countly.sharedInstance().slidingRight(page_name, button_link_name);
        } else if (event.equals("customEvent")) {
            Countly.sharedInstance().customEvent(page_name, button_link_name);
        }
    }
}
