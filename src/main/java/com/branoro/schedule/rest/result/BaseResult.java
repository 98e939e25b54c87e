package com.branoro.schedule.rest.result;

/**
 * The envelope of every schedule server answer: code 0 is success, msg tells why not.
 */
public class BaseResult {
    private int code;
    private String msg;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public boolean isSuccess() {
        return code == 0;
    }
}
