/*
 * Opens a Weex page in a fixed native activity at the web page's request. execute sends both
 * supported actions to cordovaToWeex, which builds the page URI, copies the optional param object
 * into a map and starts the activity. execute returns true for any action name.
 */
package com.branoro.web.plugin;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.branoro.common.sdk.log.MLog;

import java.util.HashMap;
import java.util.Iterator;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WeexPlugin extends CordovaPlugin {
    private static final String CORDOVA_TO_NATIVE_WEEX = "cordovaToNativeWeex";
    private static final String CORDOVA_TO_WEEX = "cordovaToOnLineWeex";

    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
        switch (action) {
            case CORDOVA_TO_NATIVE_WEEX:
            case CORDOVA_TO_WEEX:
                cordovaToWeex(args, callbackContext);
                break;
        }
        return true;
    }


    /**
     * Reads weexUrl, title and param from the first argument; an empty weexUrl is reported as an
     * error before anything is started.
     */
    private void cordovaToWeex(JSONArray args, CallbackContext callback) {
        JSONObject arg = args.optJSONObject(0);
        String weexUrl = arg.optString("weexUrl");
        String title = arg.optString("title");
        JSONObject param = arg.optJSONObject("param");
        // Copies each key of param into a HashMap so that all the values travel as a single intent
        // extra.
        HashMap<String, Object> paramMap = new HashMap<>();
        if (null != param) {
            Iterator<String> ketSet = param.keys();
            while (ketSet.hasNext()) {
                String key = ketSet.next();
                paramMap.put(key, param.opt(key));
            }
        }
        if (TextUtils.isEmpty(weexUrl)) {
            callback.error("目标weex页面不能为空");
            return;
        }
        StringBuilder builder = new StringBuilder();
        String scheme = Uri.parse(weexUrl).getScheme();
        if (TextUtils.equals("http", scheme) || TextUtils.equals("https", scheme) || TextUtils.equals("file", scheme)) {
            builder.append(weexUrl);
        } else {
            builder.append("http:").append(weexUrl);
        }
        Uri uri = Uri.parse(builder.toString());
        String targetClz = "com.drarezo.weex.WXPageActivity";
        Context context = cordova.getActivity().getBaseContext();
        ComponentName componentName = new ComponentName(context, targetClz);
        Intent intent = new Intent();
        intent.setComponent(componentName);
        intent.setData(uri);
        intent.putExtra("param", paramMap);
        // A missing or empty title is replaced by the fixed text weex page.
        intent.putExtra("title",TextUtils.isEmpty(title)?"weex page":title);
        // started from the base context (not an activity): a new task, as the platform requires
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
        MLog.d("targetClz: " + weexUrl);
    }
}
