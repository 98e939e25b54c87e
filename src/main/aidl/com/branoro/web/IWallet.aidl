// The main process's wallet services, as the web process's plugins see them (the members the
// built plugins call).
package com.branoro.web;

import com.branoro.type.PayChannelType;

interface IWallet {
    void setPayChannel(in PayChannelType channel);
    PayChannelType getPayChannel();
    String getPayEcardUrl();
    void postPayEvent(String result);
    void wxpay(String wxAppID, String prepayId, String wxPartnerId, String packageValue, String nonceStr, String timeStamp, String sign);
    void wxInvoice(String appId, String ticket, String timeStamp, String nonceStr, String cardSign);
}
