/*
 * Stand-in for com.drarezo.thirdpay.ThirdPayBean, the app's WeChat payment and invoice module (a
 * billing service; neither it nor WeChat is to be had here). IWalletImpl finds it by reflection.
 * It reaches no payment service: a payment answers unpaid unless a test has called setPaid(true),
 * and an invoice pick answers that none was picked.
 */
package com.drarezo.thirdpay;

import com.branoro.events.AidlWXPayResultEvent;
import com.branoro.events.WxInvoiceEvent;

import org.greenrobot.eventbus.EventBus;

public final class ThirdPayBean {
    private static volatile boolean paid;

    private ThirdPayBean() {
    }

    /** For tests: whether the next payments go through. */
    public static void setPaid(boolean paid) {
        ThirdPayBean.paid = paid;
    }

    public static void wxPay(String appId, String prepayId, String partnerId, String packageValue,
                             String nonceStr, String timeStamp, String sign) {
        EventBus.getDefault().post(new AidlWXPayResultEvent(paid ? "success" : "cancel"));
    }

    public static void wxInvoice(String appId, String ticket, String timeStamp, String nonceStr, String cardSign) {
        EventBus.getDefault().post(new WxInvoiceEvent(false, "cancel"));
    }
}
