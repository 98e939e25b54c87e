package com.branoro.events;

/**
 * The result of a WeChat invoice pick (IWallet.wxInvoice), handed back to MideaCommonPlugin.
 */
public class WxInvoiceEvent {
    private final boolean sucess;
    private final String result;

    public WxInvoiceEvent(boolean sucess, String result) {
        this.sucess = sucess;
        this.result = result;
    }

    public boolean isSucess() {
        return sucess;
    }

    public String getResult() {
        return result;
    }
}
