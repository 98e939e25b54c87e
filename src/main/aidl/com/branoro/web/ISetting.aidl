// The main process's lock-pattern settings, as the web process's plugins see them.
package com.branoro.web;

interface ISetting {
    boolean isLockPatternEnable();
    boolean isVerifyPwdPattern5Times();
    void setVerifyPwdPattern(boolean verify);
}
