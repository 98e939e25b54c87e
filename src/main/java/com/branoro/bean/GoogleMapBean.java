/*
 * Gets the device's location once and turns it into a readable address through a Retrofit
 * geocoding client, reporting back through LocationOnceCallBack. A lazily created singleton builds
 * two Retrofit clients of the same GoogleMapClient interface against different base URLs, each
 * with its own OkHttp client. location() cancels any earlier listener and registers one listener
 * with the best matching provider and with the network and GPS providers. On a fix it maps the app
 * language to a request code, calls getLocation on an IO thread and delivers the first result's
 * formatted address on the main thread.
 */
package com.branoro.bean;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.text.TextUtils;

import com.facebook.stetho.okhttp3.StethoInterceptor;
import com.jakewharton.retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import com.branoro.commonui.CommonApplication;
import com.branoro.commonui.util.LocaleHelper;
import com.branoro.rest.GoogleMapClient;
import com.branoro.rest.result.GoogleMapResult;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class GoogleMapBean {


    private static GoogleMapBean sInstance;
    private GoogleMapClient googleMapClient;
    private GoogleMapClient gaoDeMapClient;
    private Context mContext;

    /**
     * The context from the first call is kept for the instance's lifetime, and the arguments of
     * later calls are ignored.
     */
    public static GoogleMapBean getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new GoogleMapBean(context);
        }
        return sInstance;
    }

    private GoogleMapBean(Context context) {
        mContext = context;
        // Gson decodes the bodies, and the RxJava2 adapter makes the interface methods return
        // Observables.
        googleMapClient = new Retrofit.Builder()
                .client(createHttpClient())
                .baseUrl("https://maps.google.cn/maps/api/")
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build()
                .create(GoogleMapClient.class);
        gaoDeMapClient = new Retrofit.Builder()
                .client(createHttpClient())
                .baseUrl("http://restapi.amap.com/v3/")
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build()
                .create(GoogleMapClient.class);
    }

    /**
     * Each call builds a new OkHttpClient, so the two Retrofit clients share no connection pool;
     * reads time out after 30 seconds, and both network interceptors run on every request that
     * reaches the network.
     */
    private OkHttpClient createHttpClient() {
        return new OkHttpClient.Builder()
                .readTimeout(30, TimeUnit.SECONDS)
                .addNetworkInterceptor(new StethoInterceptor())
                .addNetworkInterceptor(new Interceptor() {
                    @Override
                    public Response intercept(Chain chain) throws IOException {
                        // Adds a JSON Content-Type header to every outgoing request.
                        Request request = chain.request().newBuilder()
                                .addHeader("Content-Type", "application/json")
                                .build();
                        return chain.proceed(request);
                    }
                })
                .build();
    }


    /**
     * State of the most recent location() call, overwritten by each new call.
     */
    private String provider;
    private LocationManager locationManager;
    private LocationListener locationListener;
    private LocationOnceCallBack mCallback;

    @SuppressLint("MissingPermission")
    public void location(LocationOnceCallBack callBack) {
        // Unregisters the previous listener so an earlier request stops receiving fixes once a new
        // one starts.
        if (locationManager != null && locationListener != null) {
            locationManager.removeUpdates(locationListener);
        }
        mCallback = callBack;
        // 获取 LocationManager 服务
        locationManager = (LocationManager) mContext.getSystemService(mContext.LOCATION_SERVICE);
        // 查找到服务信息
        Criteria criteria = new Criteria();
        criteria.setAccuracy(Criteria.ACCURACY_FINE); // 高精度
        criteria.setAltitudeRequired(false);
        criteria.setBearingRequired(false);
        criteria.setCostAllowed(true);
        criteria.setPowerRequirement(Criteria.POWER_LOW); // 低功耗

        // With enabledOnly set to true, only a currently enabled provider can be returned, and the
        // result is null when none fits the criteria.
        provider = locationManager.getBestProvider(criteria, true); // 获取最佳定位提供者
        locationListener = new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                // Reads the mCallback field rather than the callBack parameter, so a fix that
                // arrives after a newer location() call reports to the newer callback.
                if (mCallback != null) {
                    double latitude = location.getLatitude(); // 纬度
                    double longitude = location.getLongitude(); // 经度
                    try {
                        String language = LocaleHelper.getLanguage(CommonApplication.getAppContext());
                        // Maps the app language to the request's language code: "zh" gives
                        // "zh-CN", "ja" gives "ja", the exact strings "vi_VN" and "id_ID" give
                        // "vi" and "id", and anything else, e.g. "fr", gives "en".
                        if (TextUtils.equals(Locale.SIMPLIFIED_CHINESE.getLanguage(), language)) {
                            language = "zh-CN";
                        } else if (TextUtils.equals(Locale.JAPAN.getLanguage(), language)) {
                            language = "ja";
                        } else if (TextUtils.equals("vi_VN", language)) {
                            language = "vi";
                        } else if (TextUtils.equals("id_ID", language)) {
                            language = "id";
                        } else {
                            language = "en";
                        }
                        // The coordinate argument is "lat,lng", e.g. 31.23 and 121.47 give
                        // "31.23,121.47".
                        Observable<GoogleMapResult> observable = googleMapClient.getLocation(language, latitude + "," + longitude);
                        // The network call runs on the IO scheduler, and results are observed on
                        // the main thread, so the callback runs on the UI thread.
                        observable.subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())
                                .doOnError(new Consumer<Throwable>() {
                                    @Override
                                    public void accept(Throwable throwable) throws Exception {
                                        mCallback.onFail();
                                    }
                                }).subscribe(new Consumer<GoogleMapResult>() {
                            @Override
                            public void accept(GoogleMapResult googleMapResult) throws Exception {
                                if (googleMapResult != null && googleMapResult.getResults() != null
                                        && !googleMapResult.getResults().isEmpty()) {
                                    // Only the first result is used; longitude goes before
                                    // latitude to match onResult(lng, lat, ...), and the remaining
                                    // five fields are empty strings.
                                    GoogleMapResult.ResultsBean resultsBean = googleMapResult.getResults().get(0);
                                    String text = resultsBean.getFormatted_address();
                                    mCallback.onResult(longitude, latitude, text, "", "", "", "", "");
                                } else {
                                    mCallback.onFail();
                                }
                            }
                        }, new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) throws Exception {
                                throwable.printStackTrace();
                            }
                        });
                    } catch (Exception e) {

                        // Exceptions raised while building the request are only printed, and the
                        // callback is not told.
                        e.printStackTrace();
                    } finally {
                        // 每次都要取消掉，否则每次都会调上面的获取地址。
                        locationManager.removeUpdates(this);
                    }
                }
            }

            // Disabling any one of the registered providers reports failure even though another
            // provider may still deliver a fix, so onFail and onResult can both fire for one call.
            public void onProviderDisabled(String provider) {
                if (mCallback != null) {
                    mCallback.onFail();
                }
            }

            public void onProviderEnabled(String provider) {
            }

            public void onStatusChanged(String provider, int status, Bundle extras) {
            }
        };

        // 按最佳 provider 请求定位更新
        if (provider != null) {
            // Updates arrive at most every 5000 ms, and a minimum distance of 0 m means movement
            // is not required.
            locationManager.requestLocationUpdates(provider, 5000, 0, locationListener);
        }
        // 同时用 network 和 gps 请求定位
        locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 5000, 0, locationListener);
        // The same listener may be registered up to three times; the first fix to arrive triggers
        // the request, and removeUpdates(this) then drops every registration of this listener.
        locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 5000, 0, locationListener);

    }


    /**
     * onResult takes longitude before latitude, and location() fills only the address, passing
     * empty strings for the other five fields.
     */
    public interface LocationOnceCallBack {
        void onFail();

        void onResult(double lng, double lat, String address, String country, String district, String city, String state, String province);
    }

}
