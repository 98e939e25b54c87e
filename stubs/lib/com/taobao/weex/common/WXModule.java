/*
 * Stand-in for com.taobao.weex.common.WXModule of the Weex SDK, which no package registry serves.
 * Written from its subclasses (drarezo/weex/module).
 */
package com.taobao.weex.common;

import android.content.Intent;

import com.taobao.weex.WXSDKInstance;

/**
 * A native module that pages call by the name it is registered under (WXSDKEngine.registerModule).
 * Each WXSDKInstance makes its own module object on the first call and sets mWXSDKInstance.
 */
public abstract class WXModule {
    public WXSDKInstance mWXSDKInstance;

    /** The result of an activity that the module started from the instance's context. */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
