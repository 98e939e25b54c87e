/*
 * Stand-in for com.umeng.socialize.ShareAction of the Umeng share SDK (it hands shares to the WeChat
 * app), which no package registry serves. Written from its caller (web/impl/IPluginImpl.weChatAction):
 * there is no WeChat app here, so a share starts and then reports that error.
 */
package com.umeng.socialize;

import android.app.Activity;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMWeb;

public class ShareAction {
    private SHARE_MEDIA platform;
    private UMShareListener listener;

    public ShareAction(Activity activity) {
    }

    public ShareAction setPlatform(SHARE_MEDIA platform) {
        this.platform = platform;
        return this;
    }

    public ShareAction withMedia(UMWeb web) {
        return this;
    }

    public ShareAction setCallback(UMShareListener listener) {
        this.listener = listener;
        return this;
    }

    public void share() {
        if (listener != null) {
            listener.onStart(platform);
            listener.onError(platform, new IllegalStateException("WeChat is not installed"));
        }
    }
}
