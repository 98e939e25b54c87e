package com.branoro.commonui.event;

/**
 * The result (JSON) of a wallet payment made for another part of the app (PayChannelType.OTHER).
 */
public class WalletPayResultEvent {
    private String result;

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }
}
