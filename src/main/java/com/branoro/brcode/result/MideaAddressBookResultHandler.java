package com.branoro.brcode.result;

import android.app.Activity;

/**
 * Handles a card code of the app (MIDEA_ADDRESS_BOOK).
 */
public class MideaAddressBookResultHandler extends ResultHandler
{

    public MideaAddressBookResultHandler(Activity activity, ParsedResult result)
    {
        super(activity, result);
    }
}
