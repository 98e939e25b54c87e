package com.branoro.push.events;

/**
 * Posted (sticky) on EventBus when Huawei Mobile Services could not connect with an error the user
 * can resolve.
 */
public class HuaweiConnectionFailedEvent {
    private final int errorCode;

    public HuaweiConnectionFailedEvent(int errorCode) {
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
