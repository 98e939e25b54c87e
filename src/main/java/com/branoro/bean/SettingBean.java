package com.branoro.bean;

import android.text.TextUtils;

/**
 * The user's security settings (face lock, gesture pattern), cached from ConfigBean.
 */
public class SettingBean {
    /** "true" when face recognition unlock is on. */
    public static final String KEY_LOCK_FACE = "user_lock_face";
    /** The stored gesture pattern; empty when none is set. */
    public static final String KEY_LOCK_PATTERN = "user_lock_pattern";

    private static final SettingBean instance = new SettingBean();
    private Boolean lockFaceEnable;
    private Boolean lockPatternSet;

    private SettingBean() {
    }

    public static SettingBean getInstance() {
        return instance;
    }

    public boolean isLockFaceEnable() {
        if (lockFaceEnable == null) {
            lockFaceEnable = ConfigBean.getInstance().getBoolean(KEY_LOCK_FACE);
        }
        return lockFaceEnable;
    }

    public boolean isLockPatternSet() {
        if (lockPatternSet == null) {
            lockPatternSet = !TextUtils.isEmpty(ConfigBean.getInstance().get(KEY_LOCK_PATTERN));
        }
        return lockPatternSet;
    }

    /** Drops the cached values, so the next reads see the current (possibly other) user's settings. */
    public void reloadClientCache() {
        lockFaceEnable = null;
        lockPatternSet = null;
    }
}
