/*
 * Confirms or cancels a login started by scanning a QR code, identified by the uuid extra.
 * onCreate builds the client, then qrcodeRequest exchanges the uuid for a token. The login and
 * cancel buttons send uuid and token back. Each request shows a loader, runs on the io scheduler,
 * is handled on the main thread and is kept in a CompositeDisposable that onDestroy disposes. The
 * screen closes after a successful login, after any cancel response, and when the token request or
 * the cancel request fails, but stays open when login fails, so the user can retry.
 */
package com.branoro.activity;

import android.os.Bundle;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.facebook.stetho.okhttp3.StethoInterceptor;
import com.jakewharton.retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import com.drarezo.http.result.Result;
import com.branoro.bean.ToastBean;
import com.branoro.commonui.activity.BaseActivity;
import com.branoro.map.sdk.rest.interceptor.MamLanguageInterceptor;
import com.branoro.map.sdk.rest.interceptor.MapRestInterceptor;
import com.branoro.rest.MasScanLoginClient;
import com.branoro.rest.result.MasScanLoginResult;
import com.branoro.utils.BuildConfigHelper;
import com.yonghui.zsyh.R;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;
import java.util.Map;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class ScanLoginActivity extends BaseActivity {
    /** doOnError has handled a failed request; without an error consumer RxJava would throw it on the main thread. */
    private static final Consumer<Throwable> HANDLED_IN_DO_ON_ERROR = new Consumer<Throwable>() {
        @Override
        public void accept(Throwable throwable) {
        }
    };
    private MasScanLoginClient masScanLoginClient;
    /**
     * Disposing in onDestroy stops pending callbacks from touching the finished activity.
     */
    private final CompositeDisposable disposables = new CompositeDisposable();
    /**
     * token stays null until qrcodeRequest succeeds; both button handlers send whatever it holds
     * at tap time.
     */
    private String uuid, token;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mas_scan_login);
        this.uuid = getIntent().getStringExtra("uuid");
        ButterKnife.bind(this);
        this.getCustomActionBar().setTitle(R.string.scan_login_title);
        // initClient must run before qrcodeRequest, which uses masScanLoginClient at once.
        initClient();
        qrcodeRequest();
    }

    @Override
    protected void onDestroy() {
        disposables.dispose();
        super.onDestroy();
    }

    @OnClick(R.id.btn_mas_scan_login)
    public void clickLogin() {
        Map<String, String> paramMap = new HashMap();
        paramMap.put("uuid", uuid);
        paramMap.put("token", token);
        showLoading();
        // doOnError sits upstream of the subscriber and does the user-facing handling, so the
        // shared empty error consumer only absorbs the error.
        disposables.add(masScanLoginClient.qrcodeLogin(paramMap)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnError(new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        hideLoading();
                        //网络连接失败
                        ToastBean.getInstance().showToast(R.string.scan_login_request_failed);
                    }
                })
                .subscribe(new Consumer<Result>() {
                    @Override
                    public void accept(Result result) throws Exception {
                        hideLoading();
                        //请求后台服务器返回结果
                        if (result != null && result.isSuccess()) {
                            //授权登录成功
                            ToastBean.getInstance().showToast(R.string.scan_login_grant_success);
                            finish();
                        } else {
                            //授权登录失败
                            ToastBean.getInstance().showToast(result != null ? result.getMsg() : getString(R.string.scan_login_request_failed));
                        }
                    }
                }, HANDLED_IN_DO_ON_ERROR));
    }

    @OnClick(R.id.btn_mas_scan_login_cancel)
    public void clickLoginCancel() {
        Map<String, String> paramMap = new HashMap();
        paramMap.put("uuid", uuid);
        paramMap.put("token", token);
        showLoading();
        // The same uuid and token as login, but every outcome, success, server failure or network
        // error, ends by closing the screen.
        disposables.add(masScanLoginClient.qrcodeCancel(paramMap)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnError(new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        hideLoading();
                        //网络连接失败
                        ToastBean.getInstance().showToast(R.string.scan_login_request_failed);
                        finish();
                    }
                })
                .subscribe(new Consumer<Result>() {
                    @Override
                    public void accept(Result result) throws Exception {
                        hideLoading();
                        //请求后台服务器返回结果
                        if (result == null || !result.isSuccess()) {
                            //取消登录失败
                            ToastBean.getInstance().showToast(result != null ? result.getMsg() : getString(R.string.scan_login_request_failed));
                        }
                        finish();
                    }
                }, HANDLED_IN_DO_ON_ERROR));
    }

    private void qrcodeRequest() {
        Map<String, String> paramMap = new HashMap();
        paramMap.put("uuid", uuid);
        showLoading();
        // Only the uuid is sent; the token in the reply is what later requests need.
        disposables.add(masScanLoginClient.qrcodeRequest(paramMap)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnError(new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        hideLoading();
                        //网络连接失败
                        ToastBean.getInstance().showToast(R.string.scan_login_request_failed);
                        finish();
                    }
                })
                .subscribe(new Consumer<Result<MasScanLoginResult>>() {
                    @Override
                    public void accept(Result<MasScanLoginResult> result) throws Exception {
                        hideLoading();
                        //请求后台服务器返回结果
                        if (result != null && result.isSuccess()) {
                            //获取token成功
                            token = result.getData().getToken();
                        } else {
                            //请求失败
                            ToastBean.getInstance().showToast(result != null ? result.getMsg() : getString(R.string.scan_login_request_failed));
                            finish();
                        }
                    }
                }, HANDLED_IN_DO_ON_ERROR));
    }

    /*
    * 初始化远程客户端
    * */
    private void initClient() {
        masScanLoginClient = provideRetrofit().create(MasScanLoginClient.class);
    }

    /**
     * A fresh OkHttp client and Retrofit instance are built on every call; initClient calls this
     * once per activity.
     */
    private Retrofit provideRetrofit() {
        HttpLoggingInterceptor httpLoggingInterceptor = new HttpLoggingInterceptor();
        httpLoggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BASIC);

        // The logging interceptor is an application interceptor at BASIC level and logs request
        // and response lines; the others are network interceptors and run after it, on the request
        // as sent.
        OkHttpClient.Builder httpClient = new OkHttpClient.Builder();
        //添加自定义拦截器
        httpClient.addNetworkInterceptor(new MapRestInterceptor())
                .addNetworkInterceptor(new StethoInterceptor())
                .addInterceptor(httpLoggingInterceptor) //日志拦截器
                .addNetworkInterceptor(new MamLanguageInterceptor());

        OkHttpClient okHttpClient = httpClient.build();
        // The base URL comes from the MAS_SCAN_LOGIN_URL build setting; Retrofit's baseUrl throws
        // IllegalArgumentException unless it is a valid URL whose path ends in "/".
        String baseUrl = BuildConfigHelper.string("MAS_SCAN_LOGIN_URL");
        Retrofit retrofit = new Retrofit.Builder()
                .client(okHttpClient)
                .baseUrl(baseUrl)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build();
        return retrofit;
    }
}
