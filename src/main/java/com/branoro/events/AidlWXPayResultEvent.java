package com.branoro.events;

/**
 * The outcome of a WeChat payment (IWallet.wxpay), handed back to MideaWalletPlugin: "success" when paid.
 */
public class AidlWXPayResultEvent {
    private final String result;

    public AidlWXPayResultEvent(String result) {
        this.result = result;
    }

    public String getResult() {
        return result;
    }
}
