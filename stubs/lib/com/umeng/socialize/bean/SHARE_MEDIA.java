/*
 * Stand-in for com.umeng.socialize.bean.SHARE_MEDIA of the Umeng share SDK, which no package
 * registry serves. Written from its caller (web/impl/IPluginImpl.weChatAction).
 */
package com.umeng.socialize.bean;

/** The platforms a share goes to. */
public enum SHARE_MEDIA {
    WEIXIN, WEIXIN_CIRCLE
}
