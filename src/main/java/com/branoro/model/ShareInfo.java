/*
 * Carries what a web page shares into IM, in one of two ways: the eleven-argument constructor for
 * a Weex page, or parse from a JSON object. Being Serializable lets it travel as an Intent extra
 * to the contact chooser. Only title, url, subTitle and imageUrl can be read back.
 */
package com.branoro.model;

import org.json.JSONObject;

import java.io.Serializable;

/**
 * What a web module shares into IM (CCP mcShare), handed to the contact chooser as extra "share".
 */
public class ShareInfo implements Serializable {
    private String title;
    private String subTitle;
    private String action;
    private String widgetId;
    private String widgetExtra;
    private String url;
    private String imageUrl;
    private String actionType;
    private String sendJid;
    private String shareRange;
    private String sharePageTitle;
    private String sid;

    /**
     * Leaves every field null; parse fills them afterwards.
     */
    public ShareInfo() {
    }

    /** The share of a Weex page (WXCommonModule mcShare), with its sendJid. */
    public ShareInfo(String title, String subTitle, String action, String widgetId, String widgetExtra, String url,
                     String imageUrl, String actionType, String sendJid, String shareRange, String sid) {
        // sharePageTitle is not among the arguments and stays null until setSharePageTitle is
        // called.
        this.title = title;
        this.subTitle = subTitle;
        this.action = action;
        this.widgetId = widgetId;
        this.widgetExtra = widgetExtra;
        this.url = url;
        this.imageUrl = imageUrl;
        this.actionType = actionType;
        this.sendJid = sendJid;
        this.shareRange = shareRange;
        this.sid = sid;
    }

    /**
     * optString gives an empty string for a missing key, so these fields are never null; sendJid
     * is not read and stays null. The json argument must not be null.
     */
    public static ShareInfo parse(JSONObject json) {
        ShareInfo info = new ShareInfo();
        info.title = json.optString("title");
        info.subTitle = json.optString("subTitle");
        info.action = json.optString("action");
        info.widgetId = json.optString("widgetId");
        info.widgetExtra = json.optString("widgetExtra");
        info.url = json.optString("url");
        info.imageUrl = json.optString("imageUrl");
        info.actionType = json.optString("actionType");
        info.shareRange = json.optString("shareRange");
        info.sharePageTitle = json.optString("sharePageTitle");
        info.sid = json.optString("sid");
        return info;
    }

    /**
     * The only setter, used to add a page title after construction.
     */
    public void setSharePageTitle(String sharePageTitle) {
        this.sharePageTitle = sharePageTitle;
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }

    public String getSubTitle() {
        return subTitle;
    }

    public String getImageUrl() {
        return imageUrl;
    }
}
