package com.branoro.map.sdk.rest.result;

import com.branoro.map.sdk.model.MapUserInfo;
import com.google.gson.JsonElement;

import java.util.List;

/**
 * Answer of a MAM login: the tokens, the user and the user's privileges.
 */
public class PwdLogin {
    private String secretKey;
    private String accessToken;
    private MapUserInfo userInfo;
    private Privileges privileges;

    public String getSecretKey() {
        return secretKey;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public MapUserInfo getUserInfo() {
        return userInfo;
    }

    public Privileges getPrivileges() {
        return privileges;
    }

    /**
     * roles: role names of the user. appAccess: the app feature switches (JSON object).
     */
    public static class Privileges {
        private List<String> roles;
        private JsonElement appAccess;

        public List<String> getRoles() {
            return roles;
        }

        public JsonElement getAppAccess() {
            return appAccess;
        }

        /**
         * The roles as text, e.g. "[ROLE_A, ROLE_B]" (the roles tag).
         */
        @Override
        public String toString() {
            return String.valueOf(roles);
        }
    }
}
