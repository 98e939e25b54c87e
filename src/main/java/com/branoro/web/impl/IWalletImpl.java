/*
 * Exposes wallet operations over Binder. Pay channel and e-card URL calls go straight to the
 * WalletNewBean singleton. Payment results arrive as JSON and are rebroadcast on EventBus as an
 * LmPayEvent. WeChat payment and invoice calls reach ThirdPayBean by reflection, so this class
 * does not reference that class at compile time.
 */
package com.branoro.web.impl;

import android.os.RemoteException;

import com.google.gson.Gson;
import com.branoro.bean.WalletNewBean;
import com.branoro.commonui.CommonApplication;
import com.branoro.luckymoney.event.LmPayEvent;
import com.branoro.model.PayResult;
import com.branoro.type.PayChannelType;
import com.branoro.web.IWallet;

import java.lang.reflect.Method;

import org.greenrobot.eventbus.EventBus;

public class IWalletImpl extends IWallet.Stub {
    @Override
    public void setPayChannel(PayChannelType channel) throws RemoteException {
        WalletNewBean.getInstance(CommonApplication.getApp()).setPayChannel(channel);
    }

    @Override
    public PayChannelType getPayChannel() throws RemoteException {
        return WalletNewBean.getInstance(CommonApplication.getApp()).getPayChannel();
    }

    @Override
    public String getPayEcardUrl() throws RemoteException {
        return WalletNewBean.getInstance(CommonApplication.getApp()).getPayEcardUrl();
    }

    /**
     * Parses result with Gson into a PayResult and copies its fields into an LmPayEvent. The error
     * message joins result and retinfo, e.g. result E1 with retinfo busy gives [E1]busy. Gson
     * returns null for a null or empty string, and then r.getResult() throws.
     */
    @Override
    public void postPayEvent(String result) throws RemoteException {
        PayResult r = new Gson().fromJson(result, PayResult.class);
        LmPayEvent event = new LmPayEvent();
        event.setResult(r.getResult());
        event.setRetinfo(r.getRetinfo());
        event.setSuccess(r.isSuccess());
        event.setErrMsg(String.format("[%s]%s", r.getResult(), r.getRetinfo()));
        EventBus.getDefault().post(event);
    }

    /**
     * Looks up the static seven-String wxPay on ThirdPayBean at runtime and calls it with a null
     * receiver. A missing class or method, or an exception from the call, is only printed, so the
     * caller gets no failure signal.
     */
    @Override
    public void wxpay(String wxAppID, String prepayId, String wxPartnerId, String packageValue,
                      String nonceStr, String timeStamp, String sign) throws RemoteException {
        try {
            Class<?> ThirdPayBean = Class.forName("com.drarezo.thirdpay.ThirdPayBean");
            Method mtd = ThirdPayBean.getMethod("wxPay", String.class, String.class, String.class, String.class, String.class, String.class, String.class);
            mtd.invoke(null, wxAppID, prepayId, wxPartnerId, packageValue, nonceStr, timeStamp, sign);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Uses the same reflective dispatch for the static five-String wxInvoice, with the same
     * print-and-continue handling.
     */
    @Override
    public void wxInvoice(String appId, String ticket, String timeStamp, String noneceStr, String cardSign) throws RemoteException {
        try {
            Class<?> ThirdPayBean = Class.forName("com.drarezo.thirdpay.ThirdPayBean");
            Method mtd = ThirdPayBean.getMethod("wxInvoice", String.class, String.class, String.class, String.class, String.class);
            mtd.invoke(null, appId, ticket, timeStamp, noneceStr, cardSign);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
