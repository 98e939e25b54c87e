/*
 * Stand-in for com.huawei.hms.support.api.client.ResultCallback of Huawei Mobile Services, which
 * no package registry serves. Written from its caller (push/bean/HuaweiBean).
 */
package com.huawei.hms.support.api.client;

public interface ResultCallback<R> {
    void onResult(R result);
}
