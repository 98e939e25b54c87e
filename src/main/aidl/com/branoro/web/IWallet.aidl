// The main process's wallet services, as the web process's plugins see them (the members the
// built plugins call).
package com.branoro.web;

interface IWallet {
    void wxInvoice(String appId, String ticket, String timeStamp, String nonceStr, String cardSign);
}
