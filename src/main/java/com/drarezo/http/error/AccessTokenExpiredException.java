package com.drarezo.http.error;

/**
 * The access token is no longer accepted (codes 30004, 60004, 15010); a new login is needed.
 */
public class AccessTokenExpiredException extends McHttpException {
    public AccessTokenExpiredException(int errorCode, String msg) {
        super(errorCode, msg);
    }
}
