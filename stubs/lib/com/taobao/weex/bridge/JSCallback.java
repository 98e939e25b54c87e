/*
 * Stand-in for com.taobao.weex.bridge.JSCallback of the Weex SDK, which no package registry
 * serves. Written from its callers (the modules of drarezo/weex/module, drarezo/weex/impl).
 */
package com.taobao.weex.bridge;

/** The page's function that a module method answers. */
public interface JSCallback {
    void invoke(Object data);
}
