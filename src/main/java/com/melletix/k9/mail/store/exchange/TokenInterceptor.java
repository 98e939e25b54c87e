/*
 * Adds the store's bearer token to requests sent by the client that ExchangeStore.getHttpClient
 * builds. The token is read on every request, so a token renewed by authentication is used on the
 * retry.
 */
package com.melletix.k9.mail.store.exchange;

import android.text.TextUtils;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

class TokenInterceptor implements Interceptor {
    private static final String AUTH_FLAG = "/token";

    private ExchangeStore mExchangeStore;

    public TokenInterceptor(ExchangeStore exchangeStore) {
        this.mExchangeStore = exchangeStore;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        Request.Builder builder = request.newBuilder();

        // Token endpoint requests go out without the header. Nothing is added before a token has
        // been obtained.
        if (!(request.url().toString().contains(AUTH_FLAG)) && !TextUtils.isEmpty(mExchangeStore.getToken())) {
            builder.addHeader("Authorization", "Bearer " + mExchangeStore.getToken());
        }

        return chain.proceed(builder.build());
    }
}
