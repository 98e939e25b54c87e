/*
 * Keeps one TeamRestClient built from the rootUrl given to the first getInstance call; later calls
 * ignore their argument and return the same instance. getRestClient builds the client lazily on
 * first use and caches it: an OkHttp client with a 30-second read timeout and a Stetho network
 * interceptor, wrapped in Retrofit with Gson conversion.
 */
package com.branoro.bean;

import android.support.annotation.NonNull;

import com.facebook.stetho.okhttp3.StethoInterceptor;
import com.branoro.rest.TeamRestClient;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Team相关
 */
public class TeamBean {
    private static TeamBean INSTANCE;
    private String rootUrl;

    private TeamRestClient mTeamRestClient;

    private TeamBean() {
    }

    private TeamBean(String rootUrl) {
        this();
        this.rootUrl = rootUrl;
    }

    public static TeamBean getInstance(@NonNull String rootUrl) {
        if (INSTANCE == null) {
            INSTANCE = new TeamBean(rootUrl);
        }

        return INSTANCE;
    }

    public TeamRestClient getRestClient() {
        if (mTeamRestClient == null) {
                OkHttpClient httpClient = new OkHttpClient.Builder()
                        .readTimeout(30, TimeUnit.SECONDS)
                        .addNetworkInterceptor(new StethoInterceptor())
                        .build();

                // Retrofit.baseUrl throws for a URL it cannot parse, so a bad rootUrl fails here
                // on first use, not in getInstance.
                mTeamRestClient = new Retrofit.Builder().client(httpClient)
                        .baseUrl(rootUrl)
                        .addConverterFactory(GsonConverterFactory.create())
                        .build()
                        .create(TeamRestClient.class);
        }

        return mTeamRestClient;
    }
}
