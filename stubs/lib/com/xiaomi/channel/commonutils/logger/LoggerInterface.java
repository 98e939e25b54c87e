/*
 * Stand-in for com.xiaomi.channel.commonutils.logger.LoggerInterface of the Xiaomi push SDK, which
 * no package registry serves. Written from its caller (push/bean/MiBean).
 */
package com.xiaomi.channel.commonutils.logger;

/** Receives the push SDK's log lines. */
public interface LoggerInterface {
    void setTag(String tag);

    void log(String content, Throwable t);

    void log(String content);
}
