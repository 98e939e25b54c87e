package com.branoro.bean;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.branoro.events.WalletEvent;
import com.yonghui.zsyh.R;

import org.greenrobot.eventbus.EventBus;

/**
 * The user's wallet. The wallet service is not part of this build, so opening it reports that
 * through a WalletEvent carrying an error.
 */
public class WalletNewBean {
    private static volatile WalletNewBean instance;
    private final Context context;

    private WalletNewBean(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static WalletNewBean getInstance(Context context) {
        if (instance == null) {
            synchronized (WalletNewBean.class) {
                if (instance == null) {
                    instance = new WalletNewBean(context);
                }
            }
        }
        return instance;
    }

    /** Opens the wallet; callback runs on the main thread when the attempt is over. */
    public void openWallet(final OpenCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onResult();
                }
                EventBus.getDefault().post(new WalletEvent(context.getString(R.string.mc_wallet_unavailable), null));
            }
        });
    }

    public interface OpenCallback {
        void onResult();
    }
}
