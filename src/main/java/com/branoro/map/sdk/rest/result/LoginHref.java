package com.branoro.map.sdk.rest.result;

/**
 * A link shown under the login form. position: 0 center, 1 left, 2 right; seq orders the links;
 * hrefContent is what opening the link shows (a web address or an action).
 */
public class LoginHref {
    private int seq;
    private String hrefName;
    private String icon;
    private int position;
    private String hrefContent;

    public int getSeq() {
        return seq;
    }

    public String getHrefName() {
        return hrefName;
    }

    public String getIcon() {
        return icon;
    }

    public int getPosition() {
        return position;
    }

    public String getHrefContent() {
        return hrefContent;
    }
}
