package com.branoro.im.sdk.network;

/**
 * Receives the result of one request's reply (registered in IMCallBackMap under the request's sq).
 */
public interface IMCallBack<T> {
    void callback(T result);
}
