package com.branoro.im.sdk.model;

/**
 * A group bulletin (notice board entry) as the server sends it, parsed with Gson.
 */
public class BulletinInfo {
    private String id;
    private String team_id;
    private String account;
    private String content;
}
