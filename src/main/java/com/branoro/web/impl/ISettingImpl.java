package com.branoro.web.impl;

import com.branoro.bean.ConfigBean;
import com.branoro.bean.SettingBean;
import com.branoro.web.ISetting;

/**
 * Binder stub for the lock settings: whether a gesture pattern is set (SettingBean), and whether
 * the pattern failed five times, so that the password has to be entered instead (per user).
 */
public class ISettingImpl extends ISetting.Stub {
    static final String KEY_VERIFY_PWD_PATTERN = "user_verify_pwd_pattern";

    @Override
    public boolean isLockPatternEnable() {
        return SettingBean.getInstance().isLockPatternSet();
    }

    @Override
    public boolean isVerifyPwdPattern5Times() {
        return ConfigBean.getInstance().getBoolean(KEY_VERIFY_PWD_PATTERN);
    }

    @Override
    public void setVerifyPwdPattern(boolean verify) {
        ConfigBean.getInstance().config(KEY_VERIFY_PWD_PATTERN, verify);
    }
}
