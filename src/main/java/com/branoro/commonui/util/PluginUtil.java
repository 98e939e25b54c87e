package com.branoro.commonui.util;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.branoro.common.sdk.util.URL;
import com.branoro.map.sdk.MapSDK;

import org.json.JSONObject;

import java.util.Map;

/**
 * What a scanned code hands to the web module it opens: the code's parameters as extras, or the scanned JSON,
 * kept until the module's plugin takes them.
 */
public class PluginUtil
{

    private static PluginUtil instance;

    private JSONObject extras;

    private String scanExtras;

    private PluginUtil()
    {
    }

    public static synchronized PluginUtil getInstance(Context context)
    {
        if(instance == null)
        {
            instance = new PluginUtil();
        }
        return instance;
    }

    /** The parameters of a scanned code become the extras of the next module opened. */
    public void createExtra(Map<String, String> values)
    {
        extras = new JSONObject(values);
    }

    public void setScanExtras(String scanExtras)
    {
        this.scanExtras = scanExtras;
    }

    /**
     * The page that confirms the login of a scanned login code, for the logged-in user: the code's URL (its
     * *.example host resolved) with the user's access token added.
     */
    public String getScanLoginUrl(String url)
    {
        String page = URL.resolve(url);
        String token = MapSDK.getAccessToken();
        if(TextUtils.isEmpty(page) || TextUtils.isEmpty(token))
        {
            return page;
        }
        return Uri.parse(page).buildUpon().appendQueryParameter("accessToken", token).build().toString();
    }
}
