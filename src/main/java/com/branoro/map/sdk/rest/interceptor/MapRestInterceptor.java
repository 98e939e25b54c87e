/*
 * Adds headers to each outgoing MAM request. It reads the app key and access token from MapSDK on
 * every call, so a new login or logout affects the very next request.
 */
package com.branoro.map.sdk.rest.interceptor;

import android.text.TextUtils;

import com.branoro.map.sdk.MapSDK;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Adds the app key and, once logged in, the access token to every MAM request.
 */
public class MapRestInterceptor implements Interceptor {

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request.Builder builder = chain.request().newBuilder();
        String appKey = MapSDK.getBaseAppKey();
        if (!TextUtils.isEmpty(appKey)) {
            builder.header("appKey", appKey);
        }
        String token = MapSDK.getAccessToken();
        // Null or empty values are skipped, so a request made before login goes out with no
        // accessToken header at all.
        if (!TextUtils.isEmpty(token)) {
            builder.header("accessToken", token);
        }
        return chain.proceed(builder.build());
    }
}
