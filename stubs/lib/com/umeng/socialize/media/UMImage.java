/*
 * Stand-in for com.umeng.socialize.media.UMImage of the Umeng share SDK, which no package registry
 * serves. Written from its caller (web/impl/IPluginImpl.weChatAction): a shared page's picture.
 */
package com.umeng.socialize.media;

import android.content.Context;

public class UMImage {
    private final String url;

    public UMImage(Context context, String url) {
        this.url = url;
    }
}
