package com.branoro.model;

/**
 * A wallet payment's result as the pay page hands it to the payResult action (JSON): the result
 * code, its text and whether the payment went through.
 */
public class PayResult {
    private String result;
    private String retinfo;
    private boolean success;

    public String getResult() {
        return result;
    }

    public String getRetinfo() {
        return retinfo;
    }

    public boolean isSuccess() {
        return success;
    }
}
