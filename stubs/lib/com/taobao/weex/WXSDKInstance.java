/*
 * Stand-in for com.taobao.weex.WXSDKInstance of the Weex SDK, which no package registry serves.
 * Written from its callers (drarezo/module/ModuleDownloadTask, the Weex modules, WeexDemoActivity).
 * It is a renderer without a script engine: renderByUrl reports to the listener that the page
 * cannot be rendered.
 */
package com.taobao.weex;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.taobao.weex.common.WXRenderStrategy;

import java.util.Map;

public class WXSDKInstance {
    /** Error code passed to onException when a page is asked for. */
    public static final String ERR_NO_RENDERER = "wx_render_unavailable";

    private final Context context;
    private IWXRenderListener renderListener;

    public WXSDKInstance(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    public void registerRenderListener(IWXRenderListener listener) {
        this.renderListener = listener;
    }

    /** Answers, on the main thread, with onException: there is no Weex runtime to run the page. */
    public void renderByUrl(String pageName, final String url, Map<String, Object> options, String jsonInitData,
                            WXRenderStrategy flag) {
        final IWXRenderListener listener = renderListener;
        if (listener == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onException(WXSDKInstance.this, ERR_NO_RENDERER, "no Weex renderer to show " + url);
            }
        });
    }
}
