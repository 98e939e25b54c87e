package com.melletix.k9.midea;

import android.content.Context;

import com.branoro.map.sdk.util.SystemUtil;

/** The kind of network the device is on, as the mail screens ask it. */
public class NetWorkUtil {
    /** The active network is Wi-Fi. */
    public static final int WIFI = 4;
    /** Another network, or none. */
    public static final int OTHER = 0;

    public static int getNetWorkType(Context context) {
        return SystemUtil.isWifiConnected(context) ? WIFI : OTHER;
    }
}
