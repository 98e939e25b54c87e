package com.branoro.rest.interceptor;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Interceptor;

/**
 * Extra OkHttp interceptors registered by the app for the organisation REST client.
 */
public class OrgExtInterceptors {
    private static final List<Interceptor> INTERCEPTORS = new ArrayList<>();

    public static synchronized void add(Interceptor interceptor) {
        if (interceptor != null && !INTERCEPTORS.contains(interceptor)) {
            INTERCEPTORS.add(interceptor);
        }
    }

    /** The registered interceptors in their order; the organisation client adds them when it is built. */
    public static synchronized List<Interceptor> getInterceptors() {
        return new ArrayList<>(INTERCEPTORS);
    }
}
