/*
 * Holds a wallet code as its kind plus its query pairs (action, money, jid), always typed
 * MIDEA_WALLET. RECEIPT is the only kind the enum offers.
 */
package com.branoro.brcode.result;

import java.util.HashMap;

/**
 * A wallet code: mc_wallet_prefix://mc_wallet?action=XXX&money=XXX&jid=XXX.
 */
public class MideaWalletParsedResult extends ParsedResult
{

    public enum MideaWalletQRCodeType
    {
        /** a code to pay someone (opens the transfer screen) */
        RECEIPT
    }

    private final MideaWalletQRCodeType mideaWalletQRCodeType;

    private final HashMap<String, String> value;

    public MideaWalletParsedResult(MideaWalletQRCodeType mideaWalletQRCodeType, HashMap<String, String> value)
    {
        super(ParsedResultType.MIDEA_WALLET);
        this.mideaWalletQRCodeType = mideaWalletQRCodeType;
        this.value = value;
    }

    public MideaWalletQRCodeType getMideaWalletQRCodeType()
    {
        return mideaWalletQRCodeType;
    }

    public HashMap<String, String> getValue()
    {
        return value;
    }

    @Override
    public String getDisplayResult()
    {
        // The map's toString, e.g. "{money=5}" for one pair; with several pairs their order
        // follows the HashMap, not the scanned text.
        return value.toString();
    }
}
