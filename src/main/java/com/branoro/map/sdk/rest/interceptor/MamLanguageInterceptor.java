package com.branoro.map.sdk.rest.interceptor;

import java.io.IOException;
import java.util.Locale;

import okhttp3.Interceptor;
import okhttp3.Response;

/**
 * Tells the MAM server the app language (Accept-Language, e.g. "zh-CN"), so messages come back
 * in it.
 */
public class MamLanguageInterceptor implements Interceptor {

    @Override
    public Response intercept(Chain chain) throws IOException {
        Locale locale = Locale.getDefault();
        String language = locale.getLanguage() + (locale.getCountry().isEmpty() ? "" : "-" + locale.getCountry());
        return chain.proceed(chain.request().newBuilder().header("Accept-Language", language).build());
    }
}
