package com.branoro.im.sdk.model;

/**
 * The "loginRes" object of a successful IM login, parsed with Gson.
 */
public class IMUserInfo {

    private PrivilegesInfo privileges;

    public PrivilegesInfo getPrivileges() {
        return privileges;
    }
}
