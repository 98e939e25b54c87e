package com.branoro.events;

import com.branoro.commonui.model.H5WalletInfo;

/**
 * Result of opening the wallet: either an error text, or the H5 wallet page to open.
 */
public class WalletEvent {
    public String error;
    public H5WalletInfo h5WalletInfo;

    public WalletEvent(String error, H5WalletInfo h5WalletInfo) {
        this.error = error;
        this.h5WalletInfo = h5WalletInfo;
    }
}
