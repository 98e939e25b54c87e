package com.branoro.push;

import android.content.Context;
import android.os.Build;

/**
 * Settings of the push binding, made by PushBean.builder: the app's push key and secret, the
 * Xiaomi app id/key, and the phone's ROM, which picks the vendor push service.
 */
public class PushBuilder {

    /** The phone maker's push family. */
    public enum RomType {
        /** Xiaomi phones: Xiaomi push. */
        MIUI,
        /** Huawei and Honor phones: Huawei push. */
        EMUI,
        /** Any other phone: the server binding alone. */
        OTHER
    }

    private final Context context;
    private final String base_appkey;
    /** Kept for the push server's bind request. */
    private final String base_secret;
    private final RomType romType;
    private String mi_appid;
    private String mi_appkey;

    public PushBuilder(Context context, String base_appkey, String base_secret) {
        this.context = context.getApplicationContext();
        this.base_appkey = base_appkey;
        this.base_secret = base_secret;
        this.romType = romTypeOf(Build.MANUFACTURER);
    }

    private static RomType romTypeOf(String manufacturer) {
        if ("xiaomi".equalsIgnoreCase(manufacturer)) {
            return RomType.MIUI;
        }
        if ("huawei".equalsIgnoreCase(manufacturer) || "honor".equalsIgnoreCase(manufacturer)) {
            return RomType.EMUI;
        }
        return RomType.OTHER;
    }

    public Context getContext() {
        return context;
    }

    public String getBase_appkey() {
        return base_appkey;
    }

    public RomType getRomType() {
        return romType;
    }

    /** Xiaomi push app id; null until set, and then MIUI phones bind nothing. */
    public String getMi_appid() {
        return mi_appid;
    }

    public String getMi_appkey() {
        return mi_appkey;
    }
}
