package com.branoro.im.sdk.model;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.concurrent.ConcurrentHashMap;

/**
 * A user across apps: account plus the app key of the app the account belongs to.
 */
public class UserIdentifierInfo implements Serializable {
    private final String account;
    private final String appKey;
    private String name;
    private int mode;

    private UserIdentifierInfo(String account, String appKey) {
        this.account = account;
        this.appKey = appKey;
    }

    /**
     * Shared instances, one per account and app key.
     */
    public static class ConstantPool {
        private static final ConcurrentHashMap<String, UserIdentifierInfo> POOL = new ConcurrentHashMap<>();

        /** The identifier of account in app appKey; account must not be empty. */
        public static UserIdentifierInfo obtain(String account, String appKey) {
            if (TextUtils.isEmpty(account)) {
                throw new IllegalArgumentException("empty account");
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
}
