package com.branoro.im.sdk.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;
import com.google.gson.JsonElement;

/**
 * The "loginRes" object of a successful IM login, parsed with Gson.
 */
public class IMUserInfo implements Parcelable {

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
    public static final Creator<IMUserInfo> CREATOR = new Creator<IMUserInfo>() {
        @Override
        public IMUserInfo createFromParcel(Parcel in) {
            return new Gson().fromJson(in.readString(), IMUserInfo.class);
        }

        @Override
        public IMUserInfo[] newArray(int size) {
            return new IMUserInfo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(new Gson().toJson(this));
    }
}
