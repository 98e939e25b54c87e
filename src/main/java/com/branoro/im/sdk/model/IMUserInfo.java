package com.branoro.im.sdk.model;

/**
 * The "loginRes" object of a successful IM login, parsed with Gson.
 */
public class IMUserInfo {

    private PrivilegesInfo privileges;
    private User user;

    public PrivilegesInfo getPrivileges() {
        return privileges;
    }

    public User getUser() {
        return user;
    }

    /** The logged-in account as the IM server names it. */
    public static class User {
        private String username;

        public String getUsername() {
            return username;
        }
    }
}
