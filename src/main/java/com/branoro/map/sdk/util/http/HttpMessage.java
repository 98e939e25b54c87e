/*
 * Lazily created singleton that loads the English and Chinese message tables from raw resources
 * once. It picks one table per call according to the device's current language.
 */
package com.branoro.map.sdk.util.http;

import android.content.Context;
import android.content.res.Configuration;

import com.branoro.map.R;
import com.branoro.map.sdk.util.PropertiesUtil;

import java.util.Locale;

public class HttpMessage {
    private Context mContext;
    private PropertiesUtil pCn;
    private PropertiesUtil pEn;

    public static HttpMessage mInstance;

    /**
     * Not synchronized. The context from the first call is kept for the life of the process.
     */
    public static HttpMessage getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new HttpMessage(context);
        }
        return mInstance;
    }

    private HttpMessage(Context context) {
        mContext = context;
        pEn = PropertiesUtil.readProperties(mContext, R.raw.msg_en);
        pCn = PropertiesUtil.readProperties(mContext, R.raw.msg_cn);
    }

    public PropertiesUtil getHttpProperties() {
        Locale locale = getCurrentLocale(mContext);

        // Only English selects the English table. Any other language falls back to the Chinese
        // one.
        if (locale.getLanguage().equals(Locale.ENGLISH.getLanguage())) {
            return pEn;
        }

        return pCn;
    }

    public static Locale getCurrentLocale(Context context) {
        Configuration config = context.getResources().getConfiguration();
        return config.locale;
    }
}
