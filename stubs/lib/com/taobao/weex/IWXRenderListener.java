/*
 * Stand-in for com.taobao.weex.IWXRenderListener of the Weex SDK, which no package registry
 * serves. Written from its callers (drarezo/module/ModuleDownloadTask, WeexDemoActivity).
 */
package com.taobao.weex;

import android.view.View;

/** Hears how a page rendered by a WXSDKInstance got on. */
public interface IWXRenderListener {
    void onViewCreated(WXSDKInstance instance, View view);

    void onRenderSuccess(WXSDKInstance instance, int width, int height);

    void onRefreshSuccess(WXSDKInstance instance, int width, int height);

    void onException(WXSDKInstance instance, String errCode, String msg);
}
