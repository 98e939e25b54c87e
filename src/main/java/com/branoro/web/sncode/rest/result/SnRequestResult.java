package com.branoro.web.sncode.rest.result;

/**
 * The SN server's answer: callbackStatus "1" or "3" the appliance may be set up, "2" it is set up
 * too often already, anything else the SN is not known.
 */
public class SnRequestResult {
    private String callbackStatus;

    public String getCallbackStatus() {
        return callbackStatus;
    }
}
