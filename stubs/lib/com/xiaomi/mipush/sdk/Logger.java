/*
 * Stand-in for com.xiaomi.mipush.sdk.Logger of the Xiaomi push SDK, which no package registry
 * serves. Written from its caller (push/bean/MiBean).
 */
package com.xiaomi.mipush.sdk;

import android.content.Context;

import com.xiaomi.channel.commonutils.logger.LoggerInterface;

public final class Logger {
    private static volatile LoggerInterface logger;

    private Logger() {
    }

    /** Installs the logger that receives MiPushClient's log lines. */
    public static void setLogger(Context context, LoggerInterface newLogger) {
        logger = newLogger;
    }

    static void log(String content) {
        LoggerInterface l = logger;
        if (l != null) {
            l.log(content);
        }
    }
}
