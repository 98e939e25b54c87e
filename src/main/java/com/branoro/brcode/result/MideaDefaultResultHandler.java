package com.branoro.brcode.result;

import android.app.Activity;

/**
 * Handles the app's own code kinds (mc://, wallet, MXP, cloud, JSON).
 */
public class MideaDefaultResultHandler extends ResultHandler
{

    public MideaDefaultResultHandler(Activity activity, ParsedResult result)
    {
        super(activity, result);
    }
}
