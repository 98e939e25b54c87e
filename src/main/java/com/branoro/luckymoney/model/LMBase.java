package com.branoro.luckymoney.model;

/**
 * The envelope of every red-packet server answer: {"code":..,"msg":..}. Code 0 is a success; the
 * grab and split calls answer the packet's state as their code (see LMRestHandlerBean).
 */
public class LMBase {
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
