/*
 * Stand-in for com.taobao.weex.WXEnvironment of the Weex SDK, which no package registry serves.
 * Written from its caller (drarezo/weex/demo/WeexDemoActivity): the debug settings a scanned
 * developer QR code switches.
 */
package com.taobao.weex;

public final class WXEnvironment {
    /** Load pages from sDynamicUrl instead of their own URL. */
    public static boolean sDynamicMode;
    public static String sDynamicUrl;
    /** Address of the remote debugger's proxy. */
    public static String sRemoteDebugProxyUrl;
    public static boolean sDebugServerConnectable;

    private WXEnvironment() {
    }
}
