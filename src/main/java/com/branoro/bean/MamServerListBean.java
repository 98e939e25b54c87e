/*
 * Builds the Retrofit setup for MAM REST calls and caches one MamServerClient made from it.
 * provideRetrofit stacks OkHttp interceptors, Gson conversion and RxJava2 call adapters on a base
 * URL resolved through URL.resolve. provideMamServerClient builds the client on its first call and
 * returns the cached one afterwards, so only the first Context passed has any effect.
 */
package com.branoro.bean;

import com.branoro.common.sdk.util.URL;
import android.content.Context;
import android.content.pm.ApplicationInfo;

import com.facebook.stetho.okhttp3.StethoInterceptor;
import com.jakewharton.retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import com.branoro.map.sdk.rest.interceptor.MamLanguageInterceptor;
import com.branoro.map.sdk.rest.interceptor.MapRestInterceptor;
import com.branoro.rest.MamServerClient;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * MAM网络请求bean,所有的请求都通过mamServerClient接口实现
 */
public class MamServerListBean {
    /**
     * Set on the first provideMamServerClient call and reused for the life of the process.
     */
    private static MamServerClient mamServerClient;

    /**
     * 配置网络请求信息
     * @param context
     * @return
     */
    public static Retrofit provideRetrofit(Context context) {
        HttpLoggingInterceptor httpLoggingInterceptor = new HttpLoggingInterceptor();
        // BODY level logs full request and response bodies, so it is used only in debuggable builds.
        boolean debuggable = context != null
                && (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        // A null context counts as not debuggable, so logging is set to NONE.
        httpLoggingInterceptor.setLevel(debuggable
                ? HttpLoggingInterceptor.Level.BODY : HttpLoggingInterceptor.Level.NONE);
        OkHttpClient.Builder okClient= new OkHttpClient.Builder();
        // The network interceptors run in the order added, MapRest, Stetho, then language, and see
        // each request as sent; the logging interceptor is added as an application interceptor
        // instead.
        okClient.addNetworkInterceptor(new MapRestInterceptor()).addNetworkInterceptor(new StethoInterceptor()).
                addInterceptor(httpLoggingInterceptor)
                .addNetworkInterceptor(new MamLanguageInterceptor());
        OkHttpClient client = okClient.build();
        // Retrofit requires the resolved base URL to end in a slash, otherwise build() throws.
        String url=URL.resolve("https://mam.example//mam-api/");
        return new Retrofit.Builder().client(client).baseUrl(url)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build();
    }

    public static MamServerClient provideMamServerClient(Context context) {
        // A new Retrofit is built only while the field is null; later calls reuse the cached
        // client.
        if (mamServerClient == null) {
            mamServerClient = provideRetrofit(context).create(MamServerClient.class);
        }
        return mamServerClient;
    }
}
