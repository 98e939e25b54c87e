package com.branoro.im.sdk.interceptor;

import com.branoro.im.sdk.model.IMMessage;

/**
 * A hook the app registers on the client (MIMClient.getInstance().getInterceptors()); returns true
 * when it handled the message, which stops the other interceptors of its kind.
 */
public interface ImInterceptor {
    boolean intercept(IMMessage message);
}
