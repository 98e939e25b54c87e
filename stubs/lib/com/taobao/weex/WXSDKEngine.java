/*
 * Stand-in for com.taobao.weex.WXSDKEngine of the Weex SDK, which no package registry serves.
 * Written from its caller (drarezo/weex/demo/WeexDemoActivity).
 */
package com.taobao.weex;

public final class WXSDKEngine {

    private WXSDKEngine() {
    }

    /**
     * Restarts the script engine so new WXEnvironment settings apply. The stand-in has no engine,
     * so there is nothing to restart.
     */
    public static void reload() {
    }
}
