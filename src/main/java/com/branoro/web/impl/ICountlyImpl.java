package com.branoro.web.impl;

import com.branoro.mideacountlysdk.Countly;
import com.branoro.web.ICountly;

/**
 * Binder stub for analytics: an H5 module's action data goes to Countly's h5Action.
 */
public class ICountlyImpl extends ICountly.Stub {
    @Override
    public void h5ExtraAction(String data) {
        Countly.sharedInstance().h5Action(data);
    }
}
