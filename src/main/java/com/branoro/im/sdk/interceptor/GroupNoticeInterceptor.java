package com.branoro.im.sdk.interceptor;

/**
 * An interceptor of group notices (asked after the notice is handled).
 */
public abstract class GroupNoticeInterceptor implements ImInterceptor {
}
