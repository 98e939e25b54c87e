/*
 * Gives SiGe codes ResultHandler's behaviour unchanged; it adds only a constructor that passes
 * both arguments on.
 */
package com.branoro.brcode.result;

import android.app.Activity;

/**
 * Handles SiGe codes (SIGE_JSON, SIGE_URL).
 */
public class SiGeCodeResultHandler extends ResultHandler
{

    public SiGeCodeResultHandler(Activity activity, ParsedResult result)
    {
        super(activity, result);
    }
}
