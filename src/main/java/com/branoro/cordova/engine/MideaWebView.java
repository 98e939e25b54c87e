/*
 * A Cordova SystemWebView subclass whose two constructors, one for code and one for layout
 * inflation with attributes, add only an info log line after the superclass setup.
 */
package com.branoro.cordova.engine;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;

import org.apache.cordova.engine.SystemWebView;

public class MideaWebView extends SystemWebView {

    private static final String TAG = "MideaWebView";


    public MideaWebView(Context context) {
        super(context);
        Log.i(TAG, "init");
    }

    public MideaWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        Log.i(TAG, "init");
    }

}
