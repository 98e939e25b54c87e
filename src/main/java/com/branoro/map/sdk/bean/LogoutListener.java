package com.branoro.map.sdk.bean;

import com.drarezo.http.result.Result;

/**
 * Outcome of a MAM logout request.
 */
public interface LogoutListener {
    void afterLogout(Result result);

    void onFailed(Throwable e);
}
