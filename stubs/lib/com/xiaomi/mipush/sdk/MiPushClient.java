/*
 * Stand-in for com.xiaomi.mipush.sdk.MiPushClient of the Xiaomi push SDK, which no package
 * registry serves. Written from its caller (push/bean/MiBean). The Xiaomi push service is not
 * there: registration never succeeds, so the app's MiRegisterEvent is never posted, and the
 * account calls only log.
 */
package com.xiaomi.mipush.sdk;

import android.content.Context;

public final class MiPushClient {

    private MiPushClient() {
    }

    public static void registerPush(Context context, String appId, String appKey) {
        Logger.log("registerPush: Xiaomi push service not available, app " + appId + " not registered");
    }

    public static void unregisterPush(Context context) {
        Logger.log("unregisterPush");
    }

    public static void setUserAccount(Context context, String userAccount, String category) {
        Logger.log("setUserAccount ignored: not registered");
    }

    public static void unsetUserAccount(Context context, String userAccount, String category) {
        Logger.log("unsetUserAccount ignored: not registered");
    }
}
