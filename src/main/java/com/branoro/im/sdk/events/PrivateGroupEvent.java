package com.branoro.im.sdk.events;

/**
 * A new private group was made for the user: the group's id and who added it (account, app key).
 */
public class PrivateGroupEvent {
    private String id;
    private String account;
    private String app_key;

    public String getId() {
        return id;
    }

    public String getAccount() {
        return account;
    }

    public String getApp_key() {
        return app_key;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public void setApp_key(String app_key) {
        this.app_key = app_key;
    }
}
