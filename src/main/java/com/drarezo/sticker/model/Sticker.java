package com.drarezo.sticker.model;

import android.content.Context;

import com.branoro.common.sdk.util.URL;
import com.drarezo.sticker.R;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * A sticker of a downloaded package. A sticker message's body is its JSON (id, packageId, name, url);
 * url is a file of the MAM server (URL.getDownloadUrl).
 */
public class Sticker implements StickerImageRender {
    private static final OkHttpClient CLIENT = new OkHttpClient();
    private final String id;
    private final int packageId;
    private final String name;
    private final String url;
    private volatile Call call;

    public Sticker(String id, int packageId, String name, String url) {
        this.id = id;
        this.packageId = packageId;
        this.name = name;
        this.url = url;
    }

    /** The sticker of a message body; a body that is no sticker gives one without name or image. */
    public static Sticker parseFromJson(String json) {
        JSONObject o;
        try {
            o = new JSONObject(json);
        } catch (JSONException | NullPointerException e) {
            o = new JSONObject();
        }
        return new Sticker(o.optString("id"), o.optInt("packageId"), o.optString("name"), o.optString("url"));
    }

    public String toJson() {
        try {
            return new JSONObject().put("id", id).put("packageId", packageId).put("name", name).put("url", url).toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The text a session list or a chat row shows for it: "[name]". */
    public String toShortString(Context context) {
        return context.getString(R.string.sticker_short_text, name);
    }

    @Override
    public String value() {
        return name;
    }

    @Override
    public InputStream getInputStream(Context context) throws Exception {
        call = CLIENT.newCall(new Request.Builder().url(URL.getDownloadUrl(url)).build());
        try (Response response = call.execute()) {
            if (!response.isSuccessful()) {
                throw new java.io.IOException("sticker " + id + ": HTTP " + response.code());
            }
            return new ByteArrayInputStream(response.body().bytes());
        }
    }

    @Override
    public void cancel() {
        Call running = call;
        if (running != null) {
            running.cancel();
        }
    }

    @Override
    public String getRenderId() {
        return url;
    }
}
