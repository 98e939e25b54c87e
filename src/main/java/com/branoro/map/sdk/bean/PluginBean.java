package com.branoro.map.sdk.bean;

import android.content.Context;
import android.net.Uri;

import com.branoro.map.sdk.model.VersionInfo;

import org.json.JSONObject;

/**
 * Data handed to the web modules (plugins): extras for the next module opened, and the latest
 * app version found by the update check.
 */
public class PluginBean extends BaseBean {
    private static PluginBean instance;
    private JSONObject extras;
    private VersionInfo newVersionInfo;

    private PluginBean() {
    }

    public static synchronized PluginBean getInstance(Context context) {
        if (instance == null) {
            instance = new PluginBean();
        }
        return instance;
    }

    public void setExtras(JSONObject extras) {
        this.extras = extras;
    }

    /** Extras given as a JSON string; a string that is not JSON clears them. */
    public void setExtrasStr(String extras) {
        try {
            this.extras = new JSONObject(extras);
        } catch (Exception e) {
            this.extras = null;
        }
    }

    /** The query parameters of a URL, as a JSON object (a repeated name keeps its first value). */
    public static JSONObject getQueryParam(String url) {
        JSONObject params = new JSONObject();
        Uri uri = Uri.parse(url);
        try {
            for (String name : uri.getQueryParameterNames()) {
                params.put(name, uri.getQueryParameter(name));
            }
        } catch (Exception e) {
            // an opaque URI has no query
        }
        return params;
    }

    public void setNewVersionInfo(VersionInfo newVersionInfo) {
        this.newVersionInfo = newVersionInfo;
    }

    /** The result of the last update check (null before one). */
    public VersionInfo getNewVersionInfo() {
        return newVersionInfo;
    }
}
