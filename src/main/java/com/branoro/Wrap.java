package com.branoro;

import com.branoro.common.sdk.util.URL;

/**
 * Addresses of the services wrapped into the app.
 */
public class Wrap {
    /** The wallet server as the first commit names it (DeveloperBean's production entry). */
    private static final String WALLET_API = "https://wallet.example/";

    /** The wallet server to call (see URL.resolve). */
    public static String getWalletApi() {
        return URL.resolve(WALLET_API);
    }
}
