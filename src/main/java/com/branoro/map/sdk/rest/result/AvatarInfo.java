package com.branoro.map.sdk.rest.result;

/**
 * The user's avatar URL on the MAM server.
 */
public class AvatarInfo {
    private String uid;
    private String url;

    public String getUid() {
        return uid;
    }

    public String getUrl() {
        return url;
    }
}
