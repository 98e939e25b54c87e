/*
 * Stand-in for com.huawei.hms.api.HuaweiApiAvailability of Huawei Mobile Services, which no
 * package registry serves. Written from its caller (push/bean/HuaweiBean). With no Huawei Mobile
 * Services present there is nothing a user could install or update, so no error is resolvable.
 */
package com.huawei.hms.api;

import android.app.Activity;

public class HuaweiApiAvailability {
    private static final HuaweiApiAvailability INSTANCE = new HuaweiApiAvailability();

    private HuaweiApiAvailability() {
    }

    public static HuaweiApiAvailability getInstance() {
        return INSTANCE;
    }

    public boolean isUserResolvableError(int errorCode) {
        return false;
    }

    /** Would show the screen that fixes the error; the stand-in has none to show. */
    public void resolveError(Activity activity, int errorCode, int requestCode) {
    }
}
