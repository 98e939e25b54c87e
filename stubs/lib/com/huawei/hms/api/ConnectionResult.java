/*
 * Stand-in for com.huawei.hms.api.ConnectionResult of Huawei Mobile Services push, which no
 * package registry serves. Written from its caller (push/bean/HuaweiBean).
 */
package com.huawei.hms.api;

/** Why a connection to Huawei Mobile Services failed. */
public class ConnectionResult {
    /** Huawei Mobile Services are not on this device. */
    public static final int SERVICE_MISSING = 1;

    private final int errorCode;

    public ConnectionResult(int errorCode) {
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
