/*
 * Carries a login's Success or Fail status, fixed at construction, plus a message and an error
 * code that can be set afterwards.
 */
package com.branoro.map.sdk.event;

/**
 * Outcome of a MAM login, posted sticky. A failure carries the server message and code.
 */
public class LoginEvent {
    private final MdEvent.Status state;
    private String msg;
    /**
     * Stays 0 unless setErrorCode is called.
     */
    private int errorCode;

    public LoginEvent(MdEvent.Status state) {
        this.state = state;
    }

    public LoginEvent(MdEvent.Status state, String msg) {
        this.state = state;
        this.msg = msg;
    }

    public MdEvent.Status getState() {
        return state;
    }

    /**
     * Returns the same value as getState.
     */
    public MdEvent.Status getStatus() {
        return state;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }
}
