package com.branoro.im.sdk.model;

import com.branoro.utils.JsonParcelable;
import com.google.gson.JsonElement;

/**
 * The "loginRes" object of a successful IM login, parsed with Gson.
 */
public class IMUserInfo extends JsonParcelable {

    private PrivilegesInfo privileges;
    private User user;
    /** The login's MAM user (as the MAM login sends it) and MAM access token. */
    private JsonElement userInfo;
    private String accessToken;

    public JsonElement getUserInfo() {
        return userInfo;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public PrivilegesInfo getPrivileges() {
        return privileges;
    }

    public User getUser() {
        return user;
    }

    /** The logged-in account as the IM server names it. */
    public static class User {
        private String username;
        private Extras extras;

        public String getUsername() {
            return username;
        }

        public Extras getExtras() {
            return extras;
        }
    }

    /** What the IM server adds to the account: the IDM token, web cookies and ID card number. */
    public static class Extras {
        private IdmToken idmToken;
        private String cookies;
        private String idcard;

        public IdmToken getIdmToken() {
            return idmToken;
        }

        public String getCookies() {
            return cookies;
        }

        public String getIdcard() {
            return idcard;
        }
    }

    public static class IdmToken {
        private String token;

        public String getToken() {
            return token;
        }
    }

    /** Parcelled as its JSON form (it crosses to the web process through IApplication). */
    public static final Creator<IMUserInfo> CREATOR = creator(IMUserInfo.class);
}
