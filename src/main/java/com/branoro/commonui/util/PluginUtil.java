package com.branoro.commonui.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.branoro.common.sdk.util.URL;
import com.branoro.map.sdk.MapSDK;

import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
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

    public JSONObject getExtras()
    {
        return extras;
    }

    public void setExtras(JSONObject extras)
    {
        this.extras = extras;
    }

    public String getScanExtras()
    {
        return scanExtras;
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

    /** Told when saveImageToGallery is done (saved or not). */
    public interface SaveGalleryCallback {
        void onResult();
    }

    /** Copies the image at url (http(s), file or a path) into the pictures folder and tells the media scanner. */
    public void saveImageToGallery(final Context context, final String url, final SaveGalleryCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Uri uri = Uri.parse(url);
                    File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
                    dir.mkdirs();
                    File file = new File(dir, "mc" + System.currentTimeMillis() + ".jpg");
                    InputStream in = uri.getScheme() == null ? new java.io.FileInputStream(url)
                            : uri.getScheme().startsWith("http") ? new java.net.URL(url).openStream()
                            : context.getContentResolver().openInputStream(uri);
                    try (InputStream from = in; OutputStream to = new FileOutputStream(file)) {
                        byte[] buffer = new byte[8192];
                        for (int n; (n = from.read(buffer)) > 0; ) {
                            to.write(buffer, 0, n);
                        }
                    }
                    context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onResult();
                    }
                });
            }
        }).start();
    }
}
