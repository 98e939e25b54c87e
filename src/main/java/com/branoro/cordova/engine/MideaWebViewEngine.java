/*
 * Plugs MideaWebView into Cordova's SystemWebViewEngine, so pages load in that subclass while all
 * engine behaviour stays inherited.
 */
package com.branoro.cordova.engine;

import android.content.Context;
import android.util.Log;

import org.apache.cordova.CordovaPreferences;
import org.apache.cordova.engine.SystemWebView;
import org.apache.cordova.engine.SystemWebViewEngine;

public class MideaWebViewEngine extends SystemWebViewEngine {

    public static final String TAG = "MideaWebViewEngine";


    public MideaWebViewEngine(SystemWebView webView) {
        super(webView);
    }

    public MideaWebViewEngine(SystemWebView webView, CordovaPreferences preferences) {
        super(webView, preferences);
    }

    /**
     * Context-based form builds its own MideaWebView and delegates to the preferences constructor
     * before logging.
     */
    public MideaWebViewEngine(Context context, CordovaPreferences preferences) {
        this(new MideaWebView(context), preferences);
        Log.i(TAG, "init");
    }

}
