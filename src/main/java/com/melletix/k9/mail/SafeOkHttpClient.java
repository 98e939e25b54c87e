/*
 * Returns a fresh OkHttp builder with a 30-second connect timeout and 60-second read and write
 * timeouts, so callers can add settings before build().
 */
package com.melletix.k9.mail;

import android.content.Context;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

/** The OkHttp client settings of the mail stores. */
public class SafeOkHttpClient {
    public static OkHttpClient.Builder getOkHttpClientBuilder(Context context) {
        return new OkHttpClient.Builder()
                .connectTimeout(30, TimeUnit.SECONDS)
                .readTimeout(60, TimeUnit.SECONDS)
                .writeTimeout(60, TimeUnit.SECONDS);
    }
}
