package com.branoro.im.sdk.manager;

import com.branoro.im.sdk.model.TidInfo;

/**
 * The tids received with messages, kept so the client can tell the server what it has.
 */
public interface TidManager {

    void add(TidInfo tidInfo);
}
