package com.branoro.im.sdk.interceptor;

/**
 * An interceptor of service-number messages (asked before the message is stored).
 */
public abstract class ServiceNoInterceptor implements ImInterceptor {
}
