/*
 * Stand-in for com.umeng.socialize.media.UMWeb of the Umeng share SDK, which no package registry
 * serves. Written from its caller (web/impl/IPluginImpl.weChatAction): a shared web page.
 */
package com.umeng.socialize.media;

public class UMWeb {
    private final String url;
    private String title;
    private String description;
    private UMImage thumb;

    public UMWeb(String url) {
        this.url = url;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setThumb(UMImage thumb) {
        this.thumb = thumb;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
