/*
 * AspectJ advice that changes the host app's screens and beans without editing them. Some around
 * advice replaces a method outright and returns a fixed value or a rebuilt message; after advice
 * adds status bar handling, links, highlight tips and a contract entry once the advised method has
 * run. The login advice lets a normal password go through, but when the entered password equals a
 * fixed literal it builds a signed request, posts it through a Retrofit client made by
 * provideRetrofit, and opens a first-login web page on success. The request runs on the io
 * scheduler and its reply reaches a MapObserver on the main thread.
 */
package com.drarezo.aop;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import com.facebook.stetho.okhttp3.StethoInterceptor;
import com.gyf.barlibrary.ImmersionBar;
import com.jakewharton.retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import com.drarezo.http.result.Result;
import com.branoro.activity.LoginActivity;
import com.branoro.activity.MainActivity;
import com.branoro.activity.SettingAboutActivity;
import com.branoro.common.sdk.log.MLog;
import com.branoro.common.sdk.util.AlgorithmUtil;
import com.branoro.common.sdk.util.DeviceInfoUtil;
import com.branoro.common.sdk.util.URL;
import com.branoro.commonui.type.From;
import com.branoro.commonui.util.WebHelper;
import com.branoro.fragment.MeFragment;
import com.branoro.im.sdk.events.AuthEvent;
import com.branoro.im.sdk.type.AuthType;
import com.branoro.map.sdk.MapSDK;
import com.branoro.map.sdk.bean.PluginBean;
import com.branoro.map.sdk.rest.MapRestClient;
import com.branoro.map.sdk.rest.interceptor.MamLanguageInterceptor;
import com.branoro.map.sdk.rest.interceptor.MapRestInterceptor;
import com.branoro.map.sdk.rest.result.MapObserver;
import com.branoro.map.sdk.rest.result.PwdLogin;
import com.branoro.type.AppSortMode;
import com.branoro.utils.KickedReasonUtil;
import com.yonghui.zsyh.R;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.Comparator;
import java.util.Map;
import java.util.TreeMap;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.annotation.After;
import org.aspectj.lang.annotation.Around;
import org.aspectj.lang.annotation.Aspect;
import org.json.JSONObject;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

@Aspect
public class CustomAspect {

    /**
     * Around advice that never calls proceed, so getDefaultMode's own body never runs and every
     * caller gets CATEGORY_YES.
     */
    @Around("execution(* com.branoro.bean.AppBean.getDefaultMode(..))")
    public AppSortMode appBeanGetDefaultMode(ProceedingJoinPoint joinPoint) {
        return AppSortMode.CATEGORY_YES;
    }


    /**
     * Runs after onCreate, so the activity exists when the bar is set up; the destroy advice below
     * releases it for the same activity.
     */
    @After("execution(* com.branoro.activity.SettingAboutActivity.onCreate(..))")
    public void weaveToSettingCreate(final JoinPoint joinPoint){
        SettingAboutActivity aboutActivity = (SettingAboutActivity) joinPoint.getTarget();
        ImmersionBar.with(aboutActivity).transparentBar().init();
    }

    @After("execution(* com.branoro.activity.SettingAboutActivity.onDestroy(..))")
    public void weaveToSettingDestroy(final JoinPoint joinPoint){
        SettingAboutActivity aboutActivity = (SettingAboutActivity) joinPoint.getTarget();
        // Pairs with the init in weaveToSettingCreate; both take the activity from the join point
        // target.
        ImmersionBar.with(aboutActivity).destroy();
    }

    // Replaces the original status bar update with nothing
    @Around("execution(* com.branoro.activity.SettingAboutActivity.updateStateBar(..))")
    public void weaveToSettingUpdateStateBar(ProceedingJoinPoint joinPoint){
    }

    /**
     * Running after onCreate means the layout is already set, so findViewById can find the login
     * views on the target activity.
     */
    @After("execution(* com.branoro.activity.LoginActivity.onCreate(..))")
    public void weaveToLoginCreate(final JoinPoint joinPoint){
        final LoginActivity activity=(LoginActivity)joinPoint.getTarget();
        TextView new_staff=activity.findViewById(R.id.new_staff);

        // 为新员工激活加下划线
        new_staff.setPaintFlags(8);
        new_staff.getPaint().setAntiAlias(true);

        activity.findViewById(R.id.login_can_not).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WebHelper.intent(activity).from(From.WEB_NO_TITLE)
                        .url("https://staff-portal.example/empEnter/login/#/forgetPsw")
                        .start();
            }
        });
        activity.findViewById(R.id.new_staff).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WebHelper.intent(activity).from(From.WEB_NO_TITLE)
                        .url("https://staff-portal.example/empEnter")
                        .start();
            }
        });
        // Defers showHighLight until the first global layout, when the views have been measured;
        // the listener then removes itself so the call happens once.
        activity.getWindow().getDecorView().getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // removeOnGlobalLayoutListener exists only from API 16, hence the version check
                // before the call.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    activity.getWindow().getDecorView().getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
                activity.showHighLight();
            }
        });

    }
    /**
     * The target must be a support Fragment hosted by MainActivity and the first argument a
     * Boolean, otherwise the casts throw ClassCastException.
     */
    @After("execution(* com.drarezo.aop.IShowTipsAop.showTips(..))")
    public void weaveToShowTips(final JoinPoint joinPoint){
        Fragment fragment=(Fragment)joinPoint.getTarget();
        boolean refresh=(Boolean)joinPoint.getArgs()[0];
        final MainActivity activity=(MainActivity)fragment.getActivity();
        // With refresh true the highlight is shown at once; with false it waits for the next
        // global layout, as weaveToLoginCreate does.
        if(refresh){
            activity.showHighLight();
        }else{
            activity.getWindow().getDecorView().getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        activity.getWindow().getDecorView().getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    }
                    activity.showHighLight();
                }
            });
        }
    }

    @Around("execution(* com.branoro.activity.LoginActivity.clickLogin(..))")
    public void weaveToLoginClickLogin(ProceedingJoinPoint joinPoint){
        final LoginActivity activity=(LoginActivity)joinPoint.getTarget();
        final String password=activity.login_password_et.getText().toString();
        final String username=activity.login_username_et.getText().toString();
       // Any password other than the fixed literal goes to the original clickLogin; only that
       // literal takes the path below, which never calls proceed.
       if(!TextUtils.equals(password,"DEFAULT_PASSWORD_PLACEHOLDER")){
           try {
               // A Throwable from the original clickLogin is printed and swallowed, not rethrown
               // to the click handler.
               joinPoint.proceed();
           } catch (Throwable throwable) {
               throwable.printStackTrace();
           }
       return;
       }
       String deviceId = DeviceInfoUtil.getDeviceId(activity);
       // A null, empty or blank device id stops here and asks for permissions, because
       // checkDefaultPw puts the device id into the signed request; the null check runs first, so
       // trim is never called on null.
       if (TextUtils.isEmpty(deviceId) || TextUtils.isEmpty(deviceId.trim())) {
           activity.showPermissions();
           return;
       }
       activity.showLoading();

        // On success the password field is cleared and the first-login page opens with the
        // username as uid; an unsuccessful result shows its message in a dialog instead.
        MapObserver<Result<PwdLogin>> mapObserver = new MapObserver<Result<PwdLogin>>() {
            @Override
            public boolean showToast(Throwable e) {
                return false;
            }
            @Override
            public void onSuccess(Result<PwdLogin> result) throws Exception {
                activity.hideLoading();
                if (result.isSuccess()) {
                    activity.login_password_et.setText("");
                    WebHelper.intent(activity).from(From.WEB_NO_TITLE).url("https://staff-portal.example//empEnter/login/#/firstLogin?uid=" + username).start();
                } else {
                    activity.showErrorDialog(result.getMsg());
                }
            }

            @Override
            public void onFailed(Throwable e) {
                // The UI calls are wrapped so an exception from them still lets the original error
                // reach MLog.
                try {
                    activity.hideLoading();
                    activity.showErrorDialog(e.getMessage());
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
                MLog.e(e);
            }
        };
        // This call returns before any reply arrives; the loading view stays up until the
        // observer's onSuccess or onFailed hides it.
        checkDefaultPw(username,password,activity,mapObserver);
    }

    @After("execution(* com.branoro.fragment.MeFragment.refreshView(..))")
    public void weaveToMeAfterView(final JoinPoint joinPoint){
        // Any Throwable, such as from getView returning null, is printed and kept from reaching
        // refreshView's caller.
        final MeFragment fragment=(MeFragment) joinPoint.getTarget();
        try {
            View v = fragment.getView().findViewById(R.id.nav_my_contract);
            v.setVisibility(View.VISIBLE);
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    clickMyContract(fragment.getActivity());
                }
            });
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }


    /**
     * Puts extras with action contract on the PluginBean instance, then opens the yh.contract
     * page; if building or setting the JSON throws, the page is still started.
     */
    private void clickMyContract(Activity activity) {
        try {
            JSONObject object = new JSONObject();
            object.put("action", "contract");
            PluginBean.getInstance(activity).setExtras(object);
        } catch (Exception e) {
            e.printStackTrace();
        }
        WebHelper.intent(activity).from(From.MAIN).identifier("yh.contract").start();
    }

    /**
     * Builds and signs the request on the io scheduler, posts it with pwdLogin in flatMap, and
     * delivers the Result to mapObserver on the main thread.
     */
    private void checkDefaultPw(String uid, String inputPW, final Activity activity, MapObserver<Result<PwdLogin>> mapObserver) {
        Observable.just(uid).subscribeOn(Schedulers.io())
                .map(new Function<String, Map<String, String>>() {
                    @Override
                    public Map<String, String> apply(String s) throws Exception {
                        // The comparator orders keys by String compareTo, so they iterate as
                        // appKey, appVersion, deviceId, deviceName, encrypt, osVersion, password,
                        // platform, username whatever the insertion order.
                        Map<String, String> map = new TreeMap<>(new Comparator() {
                            @Override
                            public int compare(Object o1, Object o2) {
                                return ((String) o1).compareTo((String) o2);
                            }
                        });
                        map.put("appKey", MapSDK.getBaseAppKey());
                        map.put("appVersion", URL.APP_VERSION);
                        map.put("deviceId", DeviceInfoUtil.getDeviceId(activity));
                        map.put("encrypt", String.valueOf(true));
                        map.put("osVersion", Build.VERSION.RELEASE);
                        map.put("deviceName", Build.MODEL);
                        // The password is DES-encrypted with the base app key, which is why
                        // encrypt is set to true above.
                        map.put("password", AlgorithmUtil.DES.encryptString(MapSDK.getBaseAppKey(), inputPW));
                        map.put("platform", String.valueOf(2));
                        map.put("username", s);

                        // sign receives the map as it stands at this point, so it must remain the
                        // last put; an entry added after it was not in the map when the signature
                        // was made.
                        map.put("sign", MapSDK.sign(map));
                        return map;
                    }
                })
                .flatMap(new Function<Map<String, String>, ObservableSource<Result<PwdLogin>>>() {
                    @Override
                    public ObservableSource<Result<PwdLogin>> apply(Map<String, String> map) throws Exception {
                        // A new client, with its own OkHttpClient, is built for every request.
                        return provideRetrofit(activity).pwdLogin(map);
                    }
                }).observeOn(AndroidSchedulers.mainThread()).subscribe(mapObserver);
    }
    /**
     * Builds an OkHttpClient whose network interceptors run on each network request, adds the
     * logger as an application interceptor that runs once per call, and pairs it with Gson
     * conversion and RxJava2 call adapters on the resolved mam-api base URL.
     */
    public static MapRestClient provideRetrofit(Context context) {
        Retrofit retrofit=null;
        try {
            HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor();
            loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BASIC);



            OkHttpClient.Builder builder=new OkHttpClient.Builder();
            builder.addNetworkInterceptor(new MapRestInterceptor())
                    .addNetworkInterceptor(new StethoInterceptor())
                    .addInterceptor(loggingInterceptor)
                    .addNetworkInterceptor(new MamLanguageInterceptor());
            OkHttpClient okHttpClient = builder.build();
            String baseUrl = URL.resolve("https://staff-portal.example//mam-api/");
            retrofit = new Retrofit.Builder().client(okHttpClient).baseUrl(baseUrl).addConverterFactory(GsonConverterFactory.create())
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create()).build();
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return retrofit.create(MapRestClient.class);
    }

    /**
     * Replaces getAuthErrMsg entirely: a KICKED event is turned into text by KickedReasonUtil;
     * otherwise code 401 with message Unauthorized gives "[401] Unauthorized", and an empty code
     * and message give an empty string.
     */
    @Around("execution(* com.branoro.bean.ErrorTipBean.getAuthErrMsg(..))")
    public String weaveToGetAuthErrMsg(ProceedingJoinPoint joinPoint) throws Throwable{
        AuthEvent authEvent=(AuthEvent)joinPoint.getArgs()[0];

        if (authEvent.getAuthType()== AuthType.KICKED) {
            return KickedReasonUtil.getReason(authEvent.getKickedReason());
        }
        StringBuilder msg = new StringBuilder();
        if (!TextUtils.isEmpty(authEvent.getFailedCode())) {
            msg.append("[" + authEvent.getFailedCode() + "] ");
        }
        if (!TextUtils.isEmpty(authEvent.getFailedMsg())) {
            msg.append(authEvent.getFailedMsg());
        }
        return msg.toString();
    }
    /**
     * Around advice without proceed, so showDocMark always reports true.
     */
    @Around("execution(* com.branoro.bean.DifferentBean.showDocMark(..))")
    public Boolean weaveToShowDocMark(ProceedingJoinPoint joinPoint) throws Throwable{
        return true;
    }
}
