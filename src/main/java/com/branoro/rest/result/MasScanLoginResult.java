package com.branoro.rest.result;

/**
 * The answer to a scanned login code: the token that confirms or cancels that login.
 */
public class MasScanLoginResult {
    private String token;

    public String getToken() {
        return token;
    }
}
