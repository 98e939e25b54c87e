package com.branoro.im.sdk.events;

import com.branoro.im.sdk.type.AuthType;

/**
 * Posted (sticky) on EventBus with the outcome of an IM login, a kick or a lost connection.
 */
public class AuthEvent {

    private final AuthType authType;
    private String failedCode;
    private final String failedMsg;
    private final String kickedReason;

    public AuthEvent(AuthType authType) {
        this(authType, null, null, null);
    }

    public AuthEvent(AuthType authType, String failedCode, String failedMsg) {
        this(authType, failedCode, failedMsg, null);
    }

    /**
     * @param kickedReason the server's reason text for a KICKED event, e.g. "same account login"
     */
    public AuthEvent(AuthType authType, String failedCode, String failedMsg, String kickedReason) {
        this.authType = authType;
        this.failedCode = failedCode;
        this.failedMsg = failedMsg;
        this.kickedReason = kickedReason;
    }

    public AuthType getAuthType() {
        return authType;
    }

    public String getFailedCode() {
        return failedCode;
    }

    public void setFailedCode(String failedCode) {
        this.failedCode = failedCode;
    }

    public String getFailedMsg() {
        return failedMsg;
    }

    public String getKickedReason() {
        return kickedReason;
    }
}
