package com.melletix.k9.mail;

import android.content.Context;

/**
 * The mail library's hold on the application context (set by MailSDK.init).
 */
public class K9MailLib {
    private static Context sContext;

    public static void setContext(Context context) {
        sContext = context;
    }

    public static Context getContext() {
        return sContext;
    }
}
