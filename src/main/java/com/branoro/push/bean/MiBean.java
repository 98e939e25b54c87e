/*
 * Lazily created singleton bridge to the MiPush client. init registers the app with its id and key
 * and sends the client's log lines to Logcat, tagged with the package name. bindAccount only
 * stores the account and callback. The account is set on the client when a successful
 * MiRegisterEvent arrives on EventBus, and then only if a callback has been stored by that time.
 */
package com.branoro.push.bean;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.branoro.push.events.MiRegisterEvent;
import com.xiaomi.channel.commonutils.logger.LoggerInterface;
import com.xiaomi.mipush.sdk.Logger;
import com.xiaomi.mipush.sdk.MiPushClient;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 小米服务桥
 */
public class MiBean {
    private static MiBean instance;
    private Context context;
    private String APP_ID;
    private String APP_KEY;
    private String account;

    private RegisterCallback registerCallback;

    private MiBean() {
        EventBus.getDefault().register(this);
    }

    public static MiBean getInstance() {
        // The first call creates the instance, and its constructor subscribes to EventBus.
        if (instance == null) {
            instance = new MiBean();
        }
        return instance;
    }

    private void initPush(Context context, String appid, String appkey) {
        this.context = context;
        this.APP_ID = appid;
        this.APP_KEY = appkey;
        MiPushClient.registerPush(context, APP_ID, APP_KEY);
        LoggerInterface newLogger = new LoggerInterface() {

            @Override
            public void setTag(String tag) {
                // ignore
            }

            @Override
            public void log(String content, Throwable t) {
                Log.d(context.getPackageName(), content, t);
            }

            @Override
            public void log(String content) {
                Log.d(context.getPackageName(), content);
            }
        };
        // Routes the MiPush logger to Logcat at debug level, using the package name as tag and
        // ignoring any tag the client sets.
        Logger.setLogger(context, newLogger);
    }

    public void bindAccount(String account, RegisterCallback registerCallback) {
        this.registerCallback = registerCallback;
        this.account = account;
    }

    public void unbindAccount(String account) {
        // Needs both the context stored by init and a non-empty account; otherwise it does
        // nothing.
        if (context != null && !TextUtils.isEmpty(account)) {
            MiPushClient.unsetUserAccount(context, account, null);
            // After the account is unset, push registration for the app is also removed.
            MiPushClient.unregisterPush(context);
        }
    }

    public static void init(Context context, String appid, String appkey) {
        getInstance().initPush(context, appid, appkey);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(MiRegisterEvent event) {
        // Failed registrations are ignored. Without a stored callback, the account is not set
        // either.
        if (event.isSuccess()) {
            if (registerCallback != null) {
                MiPushClient.setUserAccount(context, account, null);
                registerCallback.onResult();
            }
        }
    }

    public interface RegisterCallback {
        void onResult();
    }
}
