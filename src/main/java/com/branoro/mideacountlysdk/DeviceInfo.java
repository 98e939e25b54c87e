package com.branoro.mideacountlysdk;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The device and app fields every Countly event starts from.
 */
class DeviceInfo {

    private DeviceInfo() {
    }

    /** Fields of basic events (login, logout, startup, install, background). */
    static JSONObject getBasicDataJson(Context context) {
        return common(context);
    }

    /** Fields of behaviour events (clicks, custom and H5 events). */
    static JSONObject getBehaviorData(Context context) {
        return common(context);
    }

    /** Fields of crash reports. */
    static JSONObject getCrashData(Context context) {
        return common(context);
    }

    private static JSONObject common(Context context) {
        JSONObject json = new JSONObject();
        try {
            json.put("app_package", context.getPackageName());
            json.put("app_version", appVersion(context));
            json.put("device_brand", Build.BRAND);
            json.put("device_model", Build.MODEL);
            json.put("os_version", Build.VERSION.RELEASE);
            json.put("action_time", System.currentTimeMillis());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    private static String appVersion(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
