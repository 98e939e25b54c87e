/*
 * Fetches the home page from the map REST client in the background and stores its advertisement as
 * JSON in ConfigBean under "user_app_ad", so the next start can read it without the network.
 */
package com.branoro.bean;

import android.content.Context;

import com.branoro.common.sdk.log.MLog;
import com.branoro.map.sdk.MapSDK;
import com.branoro.map.sdk.rest.result.Page;
import com.drarezo.http.result.Result;
import com.google.gson.Gson;

import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

/**
 * Keeps the home page advertisement (banners, splash pictures) stored for the next start.
 */
public class SplashAdBean {
    private final Context context;

    public SplashAdBean(Context context) {
        // The application context is kept when there is one, so the bean does not hold an activity
        // alive.
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    /** Fetches the home page info and stores its advertisement under "user_app_ad". */
    public void updateHomeInfo() {
        // Only subscribeOn is set, so the request and both consumers run on an IO thread.
        MapSDK.provideMapRestClient(context).getHomePage()
                .subscribeOn(Schedulers.io())
                .subscribe(new Consumer<Result<Page>>() {
                    @Override
                    public void accept(Result<Page> result) throws Exception {
                        // A failed result, or one with no data, leaves the stored advertisement as
                        // it was; an error is only logged, with the same effect.
                        if (result != null && result.isSuccess() && result.getData() != null) {
                            ConfigBean.getInstance().config("user_app_ad", new Gson().toJson(result.getData().getAdvertisement()));
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        MLog.e(throwable);
                    }
                });
    }
}
