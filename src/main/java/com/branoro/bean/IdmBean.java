/*
 * Fetches and caches a single sign-on ticket (TGT) for the current user. updateIdmToken asks the
 * server for a new ticket at most once per two hours, tracked only in memory, and signs the
 * account, decrypted password and app key with an MD5 over secret-wrapped key/value pairs. A
 * successful response is stored as JSON under IDM_KEY in ConfigBean. On the cached path, on
 * failure, or when no new ticket comes back, the callback instead gets the stored ticket from
 * idmToken. The callback is called on the io scheduler thread when a request is made, and on the
 * caller's thread otherwise.
 */
package com.branoro.bean;

import android.content.Context;
import android.text.TextUtils;

import com.facebook.stetho.okhttp3.StethoInterceptor;
import com.google.gson.Gson;
import com.jakewharton.retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;

import com.branoro.common.sdk.log.MLog;
import com.branoro.common.sdk.util.AlgorithmUtil;
import com.branoro.commonui.CommonApplication;
import com.branoro.map.sdk.MapSDK;
import com.branoro.map.sdk.rest.interceptor.MamLanguageInterceptor;
import com.branoro.map.sdk.rest.interceptor.MapRestInterceptor;
import com.branoro.rest.IdmRestClient;
import com.branoro.rest.result.IdmInfo;

import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.Map;
import java.util.TreeMap;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * idm 单点登录
 *
 */

public class IdmBean {

    private final static String IDM_KEY = "user_idm";
    private static IdmBean idmBean;
    /**
     * Time of the last successful refresh in milliseconds. It starts at 0, so the first call in a
     * process always sends a request even if a stored ticket exists.
     */
    private long idmUpdateTime=0;
    // 缓存TGT 两小时有效期
    private static final long IDM_TOKEN_TIMEOUT = 2 * 60 * 60 * 1000;
    private static final String SECRET = "<SIGN_SECRET>";

    /**
     * Lazy creation of the single instance.
     */
    public static IdmBean getInstance() {
        if (idmBean == null) {
            idmBean = new IdmBean();
        }
        return idmBean;
    }

    private IdmBean() {

        }
    /**
     * 提供Retrofit
     *
     * @param context
     * @return
     */
    public static Retrofit provideRetrofit(Context context) {
        OkHttpClient.Builder okBuilder = new OkHttpClient.Builder();
        okBuilder.addNetworkInterceptor(new MapRestInterceptor())
                .addNetworkInterceptor(new StethoInterceptor())
                .addNetworkInterceptor(new MamLanguageInterceptor());
        OkHttpClient okHttpClient = okBuilder.build();
        String host = CommonApplication.getAppContext().getHost();
        String baseUrl = host + "/muc-api/";

        Retrofit retrofit = new Retrofit.Builder()
                .client(okHttpClient)
                .baseUrl(baseUrl)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build();
        return retrofit;
    }

    /**
     * 刷新TGT 用于单点登录iam或idm
     *
     * @param callBack
     */
    public void updateIdmToken(final TgtCallBack callBack) {
        MLog.d("updateIdmToken");
        final long n = System.currentTimeMillis();
        // For example, with a refresh at time t, a call at t + 1 h gives 3,600,000 < 7,200,000, so
        // the cached path is taken.
        if (n - idmUpdateTime >= IDM_TOKEN_TIMEOUT) {
            Retrofit retrofit = provideRetrofit(CommonApplication.getAppContext());
            final IdmRestClient mRestClient = retrofit.create(IdmRestClient.class);
            mRestClient.getIDMSingleSignOnInfo(packIdmParams()).doOnNext(new Consumer<IdmInfo>() {
                @Override
                public void accept(IdmInfo idmInfo) throws Exception {

                    if (!idmInfo.isSuccess()) {
                        MLog.d("updateIdmToken:请求失败");
                        if (callBack != null)
                            callBack.onResult(idmToken());
                        return;
                    }
                    MLog.d("updateIdmToken:" + idmInfo.getStatusCode());
                    if (!TextUtils.isEmpty(idmInfo.getSiamtgt())) {
                        MLog.d("updateIdmToken:返回新的新的tgt");
                        // Only a non-empty new ticket moves the timestamp, so failed or empty
                        // responses are retried on the next call.
                        IdmBean.this.idmUpdateTime = n;
                        if (callBack != null)
                            callBack.onResult(idmInfo.getSiamtgt());
                        // The callback fires before the response is stamped and stored, so it can
                        // run before ConfigBean holds the new ticket.
                        idmInfo.setTimeStamp(System.currentTimeMillis());
                        ConfigBean.getInstance().config(IDM_KEY, new Gson().toJson(idmInfo));
                    } else {
                        MLog.d("updateIdmToken:没有返回新的tgt");
                        if (callBack != null)
                            callBack.onResult(idmToken());
                    }
                    if (idmInfo.getStatusCode() == 3)
                        MLog.d("updateIdmToken:IDM密码过期");
                }

            }).subscribeOn(Schedulers.io())
                    .subscribe(new Consumer<IdmInfo>() {
                                   @Override
                                   public void accept(IdmInfo o) throws Exception {
                                   }
                               }, new Consumer<Throwable>() {
                                   @Override
                                   public void accept(Throwable throwable) throws Exception {
                                       MLog.d("updateIdmToken:请求异常");
                                       if (callBack != null)
                                           callBack.onResult(idmToken());
                                   }
                               }
                    );
        } else {
            MLog.d("updateIdmToken:没有超过2小时，使用缓存");
            if (callBack != null)
                callBack.onResult(idmToken());
        }
    }

    /**
     * Returns an empty string when nothing is stored or the stored JSON cannot be parsed.
     */
    public String idmToken() {
        IdmInfo lastIdmInfo = lastIdmInfo();
        if (lastIdmInfo != null)
            return lastIdmInfo.getSiamtgt();
        return "";
    }

    /**
     * Parse failures are logged and give null.
     */
    public static IdmInfo lastIdmInfo() {
        try {
            String json = ConfigBean.getInstance().get(IDM_KEY);
            if (!TextUtils.isEmpty(json)) {
                return new Gson().fromJson(json, IdmInfo.class);
            }
        } catch (Exception e) {
            MLog.e(e);
        }
        return null;
    }

    /**
     * 打包请求参数
     *
     * @return
     */
    private Map<String, String> packIdmParams() {
        // A TreeMap iterates in key order, account, appKey, password, which fixes the order the
        // signature covers. The sign entry is added after sign is computed, so it is not part of
        // its own input.
        Map<String, String> param = new TreeMap<>();
        param.put("account", MapSDK.getUid());
        param.put("password", AlgorithmUtil.MdCipher.decryptString(ConfigBean.getInstance().get("user_password")));
        param.put("appKey", MapSDK.getBaseAppKey());
        param.put("sign", sign(param));
        return param;
    }
    /**
     * Wraps the concatenated key+value pairs in SECRET on both sides and returns the MD5, skipping
     * pairs with an empty key or value. For example, {account=u1, appKey=k} signs SECRET +
     * "accountu1appKeyk" + SECRET.
     */
    private String sign(Map<String, String> param) {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(SECRET);
        for (Map.Entry<String, String> entry : param.entrySet()
                ) {
            if (!TextUtils.isEmpty(entry.getKey())
                    && !TextUtils.isEmpty(entry.getValue())) {
                stringBuilder.append(entry.getKey()).append(entry.getValue());
            }
        }
        stringBuilder.append(SECRET);
        return AlgorithmUtil.MD5.toMD5(stringBuilder.toString());
    }


    /**
     * Receives the ticket; it may be an empty string when none is stored.
     */
    public interface TgtCallBack {
        void onResult(String tgt);
    }
}
