/*
 * Lets Weex JavaScript write Android debug-level log lines and ask whether logging is enabled.
 * Logging is reported as enabled exactly when the app is a debug build.
 */
package com.drarezo.weex.module;

import android.util.Log;

import com.google.gson.Gson;
import com.branoro.wrap.BuildConfig;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.common.WXModule;

import java.util.HashMap;
import java.util.Map;

public class LogModule extends WXModule {

    @JSMethod(uiThread = true)
    public void isLogEnable(JSCallback callback) {
        if (callback == null) {
            return;
        }
        Map<String, Object> param = new HashMap<>();
        // The flag goes back as a JSON string such as {"logEnable":"1"} in a debug build or
        // {"logEnable":"0"} otherwise.
        param.put("logEnable", String.valueOf(BuildConfig.DEBUG ? "1" : "0"));
        callback.invoke(new Gson().toJson(param));
    }

    /**
     * 两个参数，一个log的tag，一个是log的msg
     */
    @JSMethod(uiThread = true)
    public void tlog(String tag, String msg) {
        Log.d(tag, msg);
    }

    /**
     * 一个参数，一个log的msg
     */
    @JSMethod(uiThread = true)
    public void log(String msg) {
        Log.d("weex-log", msg);
    }
}
