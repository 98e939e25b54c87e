/*
 * Lazily creates one shared instance that holds the application context and hands out the message
 * properties for the device language. Each properties file is read at most once and then kept. The
 * locale is read again on every call, so a language change switches to another cached table.
 */
package com.drarezo.http.error;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;

import com.drarezo.http.util.PropertiesUtil;

import java.util.Locale;

public class HttpMessage {
    @SuppressLint("StaticFieldLeak")
    private static HttpMessage mInstance;
    private PropertiesUtil pCn, pEn, pJp;
    private Context mContext;

    public static HttpMessage getInstance(Context context) {
        if (null == mInstance) {
            // The application context is stored, so the static instance does not keep an Activity
            // that was passed in.
            mInstance = new HttpMessage(context.getApplicationContext());
        }
        return mInstance;
    }

    private HttpMessage(Context context) {
        mContext = context;
    }

    public PropertiesUtil getHttpProperties() {
        Locale locale = getCurrentLocale(mContext);
        if (locale.getLanguage().equals(Locale.CHINESE.getLanguage())) {
            if (null == pCn) {
                pCn = PropertiesUtil.readProperties(mContext, "msg_cn.properties");
            }
            return pCn;
        } else if (locale.getLanguage().equals(Locale.JAPANESE.getLanguage())) {
            if (null == pJp) {
                pJp = PropertiesUtil.readProperties(mContext, "msg_jp.properties");
            }
            return pJp;
        } else {
            // Any language other than Chinese or Japanese falls back to the English file.
            if (null == pEn) {
                pEn = PropertiesUtil.readProperties(mContext, "msg_en.properties");
            }
            return pEn;
        }

    }

    public static Locale getCurrentLocale(Context context) {
        Configuration conf = context.getResources().getConfiguration();
        return conf.locale;
    }

}
