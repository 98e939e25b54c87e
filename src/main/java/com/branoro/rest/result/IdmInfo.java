package com.branoro.rest.result;

/**
 * The IDM single sign-on answer: status code (0 success, 3 password expired) and the TGT;
 * timeStamp is when the app stored it.
 */
public class IdmInfo {
    private int statusCode = -1;
    private String siamtgt;
    private long timeStamp;

    public boolean isSuccess() {
        return statusCode == 0;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public String getSiamtgt() {
        return siamtgt;
    }

    public void setTimeStamp(long timeStamp) {
        this.timeStamp = timeStamp;
    }
}
