package com.branoro.web.sncode;

import android.content.Context;

import com.branoro.commonui.CommonApplication;
import com.branoro.map.sdk.MapSDK;
import com.branoro.web.sncode.rest.SnRestClient;

/**
 * The appliance SN server's client (CommonApplication.getHost() + "/sncode-api/"), which checks an
 * appliance's serial number before its Wi-Fi is set up.
 */
public class SnCodeBean {
    private static final SnCodeBean INSTANCE = new SnCodeBean();

    private SnRestClient client;
    private String baseUrl;

    public static SnCodeBean instance() {
        return INSTANCE;
    }

    public synchronized SnRestClient getClient(Context context) {
        String url = CommonApplication.getAppContext().getHost() + "/sncode-api/";
        if (client == null || !url.equals(baseUrl)) {
            baseUrl = url;
            client = MapSDK.createRestClient(url, SnRestClient.class);
        }
        return client;
    }
}
