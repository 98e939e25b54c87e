/*
 * A lazily created singleton that sends to-do and email requests to a portal proxy through a
 * Retrofit client and returns results through CallBack. Each request reads the last-login username
 * from ConfigBean and serialises it into JSON query parameters with fastjson. It adds the current
 * access token, subscribes on a new thread and delivers the result on the Android main thread.
 * To-do calls pass back msg.message, and email calls pass back returnInfo only when returnCode is
 * 9. Failures call back with null, so callers must treat null as failure.
 */
package com.branoro.waitdo;

import com.branoro.common.sdk.util.URL;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.facebook.stetho.okhttp3.StethoInterceptor;
import com.jakewharton.retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import com.branoro.bean.ConfigBean;
import com.branoro.bean.ToastBean;
import com.branoro.common.sdk.log.MLog;
import com.branoro.map.sdk.MapSDK;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class WaitDoMessageBean {
    private static WaitDoMessageBean waitDoMessageBean;
    private static final String TAG = WaitDoMessageBean.class.getSimpleName();
    /**
     * The Retrofit proxy is static, so all callers share it; it is built on the first request, not
     * in init.
     */
    private static WaitDoMessageClient waitDoMessageClient = null;

    private WaitDoMessageBean() {
    }

    /**
     * Only the singleton is created here; no network client is built until a request method runs.
     */
    public static void init() {
        WaitDoMessageBean.getInstance();
    }

    public static WaitDoMessageBean getInstance(){
        if (waitDoMessageBean == null) {
            waitDoMessageBean = new WaitDoMessageBean();
        }
        return waitDoMessageBean;
    }

    /**
     * 创建OkHttpClient
     *
     * @return OkHttpClient
     */
    private OkHttpClient createHttpClient() {
        //设置拦截器日志级别为BASIC
        HttpLoggingInterceptor httpLoggingInterceptor = new HttpLoggingInterceptor().setLevel(HttpLoggingInterceptor.Level.BASIC);

        // 这里可以添加多个拦截器
        OkHttpClient build = new OkHttpClient.Builder()
                .readTimeout(30, TimeUnit.SECONDS)
                // 處理日志
                .addInterceptor(httpLoggingInterceptor)
                // 用于检查网络请求的调试桥
                .addNetworkInterceptor(new StethoInterceptor())
                .addNetworkInterceptor(new Interceptor() {
                    @Override
                    public Response intercept(Chain chain) throws IOException {

                        Request request = chain.request()
                                .newBuilder()
                                .addHeader("Content-Type", "application/json")
                                .build();

                        return chain.proceed(request);
                    }
                })
                .build();

        return build;
    }


    /**
     * Relative paths such as "proxy?alias=..." resolve against the base URL, whose trailing slash
     * Retrofit requires. Gson parses bodies into ReqResult, and the RxJava2 adapter lets the
     * interface return Observable. No custom OkHttpClient is set, so Retrofit uses its default
     * one.
     */
    private WaitDoMessageClient getNewClient() {
        if (waitDoMessageClient == null) {
            waitDoMessageClient = new Retrofit.Builder().baseUrl(URL.resolve("https://portal.example/mas-api/"))
                    .addConverterFactory(GsonConverterFactory.create())
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .build()
                    .create(WaitDoMessageClient.class);
        }

        return waitDoMessageClient;
    }


    /**
     * The page is passed through, rowSize is fixed at 7 and isMobile is 1. For user u1, targets
     * becomes the JSON array [{"PersonNo":"u1"}].
     */
    public void gainWaitDoMessageData(int page,int type,CallBack<String>callBack){
        String personNo = ConfigBean.getInstance().get("sys_last_login_page_username");

        Map<String,String> param1 = new HashMap<>(1);
        param1.put("PersonNo",personNo);
        List<Map<String,String>> param2List = new ArrayList<>();
        param2List.add(param1);
        String targes = JSON.toJSONString(param2List);
        // Each call starts a fresh thread for the request, and observeOn moves both consumers to
        // the main thread so callbacks may touch the UI.
        getNewClient().getWaitDoList(page,7, targes,type,1,getToken(),personNo).subscribeOn(Schedulers.newThread()).
                observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<ReqResult>() {
            @Override
            public void accept(ReqResult reqResult) throws Exception {
                Log.i("WaitDoRequest:" ,JSON.toJSONString(reqResult));
                if (callBack==null){
                    return;
                }
                // If msg is null, or the callback throws, RxJava's lambda observer disposes and
                // routes the exception to the error consumer below, so the callback is then called
                // again with null.
                callBack.callBack(reqResult.msg.message);
            }

        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                MLog.e(throwable);
                // The error path logs, toasts a fixed message and still calls back null, so
                // callers are never left waiting.
                ToastBean.getInstance().showToast("连接待办服务器失败");
                if (callBack != null) {
                    callBack.callBack(null);
                }
            }
        });
    }


    /**
     * The user goes in as a JSON object, not an array, and the caller's list is serialised
     * unchanged as the second query value.
     */
    public void gainWaitDoMessageCount(List<Map<String,String>> param2List,CallBack<String> callBack){
        String personNo = ConfigBean.getInstance().get("sys_last_login_page_username");
        Map<String,String> param1 = new HashMap<>(1);
        param1.put("PersonNo",personNo);
        String param1Str = JSONObject.toJSONString(param1);
        String param2Str = JSONObject.toJSONString(param2List);
        // Argument order matters: the person object fills the target query, and the list JSON
        // fills the query named type.
        getNewClient().getWaitDoCount(param1Str,param2Str,getToken(),1).subscribeOn(Schedulers.newThread()).
                observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<ReqResult>() {
            @Override
            public void accept(ReqResult reqResult) throws Exception {
                Log.i("WaitDoRequest:" ,JSON.toJSONString(reqResult));
                if (callBack==null){
                    return;
                }
                callBack.callBack(reqResult.msg.message);
            }

        }, new Consumer<Throwable>() {
            // On failure this method logs, shows a toast and calls back with null.
            @Override
            public void accept(Throwable throwable) throws Exception {
                // String.valueOf turns a null exception message into "null", because Android's Log
                // rejects a null message.
                Log.i("WaitDoRequest:" ,String.valueOf(throwable.getMessage()));
                ToastBean.getInstance().showToast("连接待办服务器失败");
                if (callBack != null) {
                    callBack.callBack(null);
                }
            }
        });
    }


    /**
     * The email endpoints key the user as fdNo rather than PersonNo and send no isMobile flag.
     */
    public void gainEmailCount(CallBack<String> callBack){
        String personNo = ConfigBean.getInstance().get("sys_last_login_page_username");
        Map<String,String> param1 = new HashMap<>(1);
        param1.put("fdNo",personNo);
        String param1Str = JSONObject.toJSONString(param1);
        getNewClient().getEmailCount(param1Str,getToken()).subscribeOn(Schedulers.newThread()).
                observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<ReqResult>() {
            @Override
            public void accept(ReqResult reqResult) throws Exception {
                Log.i("WaitDoRequest:" ,JSON.toJSONString(reqResult));
                if (callBack==null){
                    return;
                }
                // Only returnCode 9 counts as success here; any other code calls back null first
                // and then toasts the server's returnMessage.
                if(reqResult.returnCode == 9) {
                    callBack.callBack(reqResult.returnInfo);
                } else {
                    callBack.callBack(null);
                    ToastBean.getInstance().showToast(reqResult.returnMessage);
                }
            }

        }, new Consumer<Throwable>() {
            // Unlike the to-do calls, a failed email count shows no toast and only calls back
            // null.
            @Override
            public void accept(Throwable throwable) throws Exception {
                Log.i("WaitDoRequest:" ,String.valueOf(throwable.getMessage()));
                if (callBack != null) {
                    callBack.callBack(null);
                }
            }
        });
    }


    public void gainEmailUrl(CallBack<String> callBack){
        String personNo = ConfigBean.getInstance().get("sys_last_login_page_username");
        Map<String,String> param1 = new HashMap<>(1);
        param1.put("fdNo",personNo);
        // The extra isPhone flag is sent as the string "1" inside the JSON argument.
        param1.put("isPhone","1");
        String param1Str = JSONObject.toJSONString(param1);
        getNewClient().getEmailUrl(param1Str,getToken()).subscribeOn(Schedulers.newThread()).
                observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<ReqResult>() {
            @Override
            public void accept(ReqResult reqResult) throws Exception {
                Log.i("WaitDoRequest:" ,JSON.toJSONString(reqResult));
                if (callBack==null){
                    return;
                }
                if(reqResult.returnCode == 9) {
                    callBack.callBack(reqResult.returnInfo);
                } else {
                    callBack.callBack(null);
                    ToastBean.getInstance().showToast(reqResult.returnMessage);
                }
            }

        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                Log.i("WaitDoRequest:" ,String.valueOf(throwable.getMessage()));
                if (callBack != null) {
                    callBack.callBack(null);
                }
                // This failure path toasts the exception's own message after calling back null.
                ToastBean.getInstance().showToast(throwable.getMessage());
            }
        });
    }


    /**
     * The access token of the current login (MAM, or the one an IM login gave), read at each call.
     */
    public String getToken() {
        // Each request method calls this while building its request, so a token change affects the
        // next request but not one already sent.
        return MapSDK.getAccessToken();
    }
}
