/*
 * Stand-in for com.umeng.socialize.UMShareListener of the Umeng share SDK, which no package
 * registry serves. Written from its caller (web/impl/IPluginImpl.weChatAction).
 */
package com.umeng.socialize;

import com.umeng.socialize.bean.SHARE_MEDIA;

/** Hears how a share got on. */
public interface UMShareListener {
    void onStart(SHARE_MEDIA media);

    void onResult(SHARE_MEDIA media);

    void onError(SHARE_MEDIA media, Throwable throwable);

    void onCancel(SHARE_MEDIA media);
}
