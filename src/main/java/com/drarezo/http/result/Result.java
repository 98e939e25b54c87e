package com.drarezo.http.result;

/**
 * Common envelope of the REST answers: {"code":..,"msg":..,"data":..}. Codes 1 and 200 mean
 * success (the same codes McObserver treats as success).
 *
 * @param <T> type of data
 */
public class Result<T> {
    private int code;
    private String msg;
    private T data;

    public boolean isSuccess() {
        return code == 1 || code == 200;
    }

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public T getData() {
        return data;
    }

    /**
     * A successful result without data, for chains that must emit something but skip the call.
     */
    public static <T> Result<T> empty() {
        Result<T> result = new Result<>();
        result.code = 200;
        return result;
    }

    @Override
    public String toString() {
        return "Result{code=" + code + ", msg='" + msg + "', data=" + data + '}';
    }
}
