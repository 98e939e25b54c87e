/*
 * Connects the mail SDK to the host app through AspectJ advice. Around advice replaces
 * ConnectApplication.initMail with a MailSDK setup whose Config takes credentials from the current
 * MapSDK user and fetches the mail configuration from the server once, caching it on the
 * application. Other around advice replaces MailUtil.showMailUnreadCount with a background unread
 * count that drives a badge TextView. After either SettingActivity clear handler, mail data is
 * cleared as well.
 */
package com.drarezo.aop;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.drarezo.http.result.Result;
import com.drarezo.mail.Config;
import com.drarezo.mail.MailSDK;
import com.drarezo.mail.activity.AccountValidateActivity;
import com.branoro.ConnectApplication;
import com.branoro.activity.SettingActivity;
import com.branoro.bean.ToastBean;
import com.branoro.common.sdk.util.AlgorithmUtil;
import com.branoro.map.sdk.MapSDK;
import com.branoro.map.sdk.rest.result.MailConfig;
import com.branoro.map.sdk.rest.result.Retry;
import com.trello.rxlifecycle2.android.ActivityEvent;
import com.trello.rxlifecycle2.components.support.RxAppCompatActivity;
import com.yonghui.zsyh.R;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;
import io.reactivex.schedulers.Schedulers;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.annotation.After;
import org.aspectj.lang.annotation.Around;
import org.aspectj.lang.annotation.Aspect;

@Aspect
public class MailAspect {

    @Around("execution(* com.branoro.ConnectApplication.initMail(..))")
    public void initMail(ProceedingJoinPoint proceedingJoinPoint){
        // The application comes from initMail's first argument rather than the target; proceed is
        // never called, so the original initMail body does not run.
        final ConnectApplication context=(ConnectApplication)proceedingJoinPoint.getArgs()[0];
        MailSDK.init(context, new Config() {
            @Override
            public String getUsername() {
                return MapSDK.getCurrentUser().getEmail();
            }

            @Override
            public String getEmail() {
                return MapSDK.getCurrentUser().getEmail();
            }

            @Override
            public String getPassword() {
                // The stored MapSDK password is decrypted on each call rather than held in the
                // Config.
                return AlgorithmUtil.MdCipher.decryptString(MapSDK.getPassword());
            }

            @Override
            public Observable<String> config() {
                // With no cached config, fetches it with Retry, keeps only successful results (a
                // failure shows a toast and emits nothing), caches the data's toString on the
                // application and emits it; otherwise the cached string is emitted at once.
                if (TextUtils.isEmpty(context.getMailConfig())) {
                    return MapSDK.provideMapRestClient(context).getEmailConfig().subscribeOn(Schedulers.io())
                            .compose(new Retry<Result<MailConfig>>())
                            .observeOn(AndroidSchedulers.mainThread())
                            .filter(new Predicate<Result<MailConfig>>() {
                                @Override
                                public boolean test(Result<MailConfig> mailConfigResult) throws Exception {
                                    if (mailConfigResult != null && mailConfigResult.isSuccess()) {
                                        return true;
                                    }
                                    ToastBean.getInstance().showToast(R.string.mc_get_mail_config_failed);
                                    return false;
                                }
                            }).map(new Function<Result<MailConfig>, String>() {
                                @Override
                                public String apply(Result<MailConfig> result) throws Exception {
                                    // Caching here makes later config calls take the
                                    // Observable.just branch and skip the network.
                                    context.setMailConfig(result.getData().toString());
                                    return context.getMailConfig();
                                }
                            });
                }
                return Observable.just(context.getMailConfig());
            }

            @Override
            public void reportException(Throwable e) {
                context.reportException(e);
            }
        });
    }

    @Around("execution(* com.branoro.utils.MailUtil.showMailUnreadCount(..))")
    public void showMailUnreadCount(ProceedingJoinPoint proceedingJoinPoint){
        // Expects the activity and the badge TextView as the first and second arguments; other
        // types make the casts throw.
        final RxAppCompatActivity activity= (RxAppCompatActivity) proceedingJoinPoint.getArgs()[0];
        final TextView textView= (TextView) proceedingJoinPoint.getArgs()[1];
        // getUnreadCount runs on the io scheduler; bindUntilEvent ends the chain at DESTROY, so
        // the TextView is not updated after the activity is destroyed.
        Observable.just(true).subscribeOn(Schedulers.io()).map(new Function<Boolean, Integer>() {
            @Override
            public Integer apply(Boolean aBoolean) throws Exception {
                return MailSDK.getUnreadCount(activity);
            }
        }).compose(activity.<Integer>bindUntilEvent(ActivityEvent.DESTROY)).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Integer>() {
            @Override
            public void accept(Integer integer) throws Exception {
                // The badge shows only for a positive count when the current user's email equals
                // AccountValidateActivity.getPrefMail; a count of 3 for a different account, or a
                // count of 0, hides it.
                if (integer > 0 && MapSDK.getCurrentUser() != null && TextUtils.equals(MapSDK.getCurrentUser().getEmail(),
                        AccountValidateActivity.getPrefMail(activity))) {
                    textView.setText(String.valueOf(integer));
                    textView.setVisibility(View.VISIBLE);
                } else {
                    textView.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * This advice and the cache advice below both clear mail, so either settings action also
     * removes the SDK's mail data.
     */
    @After("execution(*  com.branoro.activity.SettingActivity.handleClearMessageP(..))")
    public void afterHandleClearMessageP(final JoinPoint joinPoint){
        SettingActivity settingActivity=(SettingActivity) joinPoint.getTarget();
        MailSDK.clearMail(settingActivity);

    }

    @After("execution(*  com.branoro.activity.SettingActivity.handleClearCacheP(..))")
    public void afterHandleClearCacheP(final JoinPoint joinPoint){
        SettingActivity settingActivity=(SettingActivity) joinPoint.getTarget();
        MailSDK.clearMail(settingActivity);

    }
}
