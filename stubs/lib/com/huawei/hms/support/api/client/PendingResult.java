/*
 * Stand-in for com.huawei.hms.support.api.client.PendingResult of Huawei Mobile Services, which
 * no package registry serves. Written from its caller (push/bean/HuaweiBean).
 */
package com.huawei.hms.support.api.client;

/** A result that is already there; the callback gets it at once. */
public class PendingResult<R> {
    private final R result;

    public PendingResult(R result) {
        this.result = result;
    }

    public void setResultCallback(ResultCallback<R> callback) {
        if (callback != null) {
            callback.onResult(result);
        }
    }
}
