package com.branoro.luckymoney.exception;

/**
 * A grab or split through the new payment calls failed; reported with the call and its time.
 */
public class NewRobSpliteExeception extends Exception {
    public NewRobSpliteExeception(String message, Throwable cause) {
        super(message, cause);
    }
}
