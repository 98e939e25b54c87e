package com.branoro.im.sdk.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.branoro.im.sdk.MIMClient;

import java.io.Serializable;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

/**
 * A user across apps: account plus the app key of the app the account belongs to.
 */
public class UserIdentifierInfo implements Serializable, Parcelable {
    private final String account;
    private final String appKey;
    private String name;
    private int mode;

    private UserIdentifierInfo(String account, String appKey) {
        this.account = account;
        this.appKey = appKey;
    }

    /** The accounts of the identifiers, in their order. */
    public static String[] list2Uids(List<UserIdentifierInfo> items) {
        String[] uids = new String[items.size()];
        for (int i = 0; i < uids.length; i++) {
            uids[i] = items.get(i).account;
        }
        return uids;
    }

    /**
     * Shared instances, one per account and app key.
     */
    public static class ConstantPool {
        private static final ConcurrentHashMap<String, UserIdentifierInfo> POOL = new ConcurrentHashMap<>();

        /** The identifier of account in app appKey (none: the app's own); account must not be empty. */
        public static UserIdentifierInfo obtain(String account, String appKey) {
            if (TextUtils.isEmpty(account)) {
                throw new IllegalArgumentException("empty account");
            }
            if (appKey == null) {
                appKey = MIMClient.getAppKey();
            }
            String key = account + "\n" + (appKey == null ? "" : appKey);
            UserIdentifierInfo info = POOL.get(key);
            if (info == null) {
                info = new UserIdentifierInfo(account, appKey);
                UserIdentifierInfo old = POOL.putIfAbsent(key, info);
                if (old != null) {
                    info = old;
                }
            }
            return info;
        }

        /** The identifier of account in app appKey, which keeps the display name given. */
        public static UserIdentifierInfo obtain(String account, String appKey, String name) {
            UserIdentifierInfo info = obtain(account, appKey);
            info.name = name;
            return info;
        }
    }

    public String getAccount() {
        return account;
    }

    public String getAppKey() {
        return appKey;
    }

    public String getName() {
        return name;
    }

    /** How the identifier was chosen (1: a person from a chat). */
    public void setMode(int mode) {
        this.mode = mode;
    }

    /** Handed to the contact chooser as its jids (a web module's orgMuChoose); read back from the pool. */
    public static final Creator<UserIdentifierInfo> CREATOR = new Creator<UserIdentifierInfo>() {
        @Override
        public UserIdentifierInfo createFromParcel(Parcel in) {
            return ConstantPool.obtain(in.readString(), in.readString(), in.readString());
        }

        @Override
        public UserIdentifierInfo[] newArray(int size) {
            return new UserIdentifierInfo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(account);
        dest.writeString(appKey);
        dest.writeString(name);
    }
}
