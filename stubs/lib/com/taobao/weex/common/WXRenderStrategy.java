/*
 * Stand-in for com.taobao.weex.common.WXRenderStrategy of the Weex SDK, which no package registry
 * serves. Written from its caller (drarezo/module/ModuleDownloadTask).
 */
package com.taobao.weex.common;

public enum WXRenderStrategy {
    /** Views are added while the page is still being built. */
    APPEND_ASYNC
}
