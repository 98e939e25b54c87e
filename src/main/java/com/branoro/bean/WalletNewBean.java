package com.branoro.bean;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.branoro.commonui.type.From;
import com.branoro.commonui.util.WebHelper;
import com.branoro.events.WalletEvent;
import com.branoro.type.PayChannelType;
import com.yonghui.zsyh.R;

import org.greenrobot.eventbus.EventBus;

/**
 * The user's wallet. The wallet service is not part of this build, so opening it reports that
 * through a WalletEvent carrying an error. Payments go through the wallet's pay page (on the wallet
 * host, DeveloperBean.getWalletHost), which answers the web host's payResult action; the pay channel
 * says whom that result is for.
 */
public class WalletNewBean {
    private static volatile WalletNewBean instance;
    private final Context context;
    private PayChannelType payChannel;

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

    public PayChannelType getPayChannel() {
        return payChannel;
    }

    public void setPayChannel(PayChannelType payChannel) {
        this.payChannel = payChannel;
    }

    /** The wallet's card (ecard) pay page. */
    public String getPayEcardUrl() {
        return DeveloperBean.getWalletHost() + "ecard/pay";
    }

    /** Charges the employee's card with the amount: opens the wallet's pay page for it. */
    public void doWalletCharge(String empNo, long amount) {
        WebHelper.intent(context)
                .from(From.WEB)
                .url(getPayEcardUrl() + "?empNo=" + Uri.encode(empNo) + "&amount=" + amount)
                .mideaPay(true)
                .start();
    }
}
