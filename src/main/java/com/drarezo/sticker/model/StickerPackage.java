package com.drarezo.sticker.model;

import com.branoro.common.sdk.util.URL;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * A sticker package of the MAM server: "sticker/packages" lists them (id, name, smallPicUrl), and
 * "sticker/package?id=" gives one package's stickers (its download). Until then it holds none.
 */
public class StickerPackage {
    private static final OkHttpClient CLIENT = new OkHttpClient();
    private final int id;
    private final String name;
    private final String smallPicUrl;
    private List<Sticker> stickerList;

    public StickerPackage(int id, String name, String smallPicUrl) {
        this.id = id;
        this.name = name;
        this.smallPicUrl = smallPicUrl;
    }

    /** The server's packages, none downloaded yet (blocking). */
    public static List<StickerPackage> fetchAll() throws Exception {
        JSONArray data = get("sticker/packages").getJSONArray("data");
        List<StickerPackage> packages = new ArrayList<>();
        for (int i = 0; i < data.length(); i++) {
            JSONObject o = data.getJSONObject(i);
            packages.add(new StickerPackage(o.getInt("id"), o.optString("name"), o.optString("smallPicUrl")));
        }
        return packages;
    }

    /** Downloads the package's stickers (blocking); afterwards getStickerList holds them. */
    public void download() throws Exception {
        JSONArray data = get("sticker/package?id=" + id).getJSONArray("data");
        List<Sticker> stickers = new ArrayList<>();
        for (int i = 0; i < data.length(); i++) {
            stickers.add(Sticker.parseFromJson(data.getJSONObject(i).toString()));
        }
        stickerList = stickers;
    }

    private static JSONObject get(String call) throws Exception {
        Request request = new Request.Builder().url(URL.getMamUrl() + call).build();
        try (Response response = CLIENT.newCall(request).execute()) {
            JSONObject result = new JSONObject(response.body().string());
            if (result.optInt("code") != 200) {
                throw new IOException(call + ": " + result.optString("msg"));
            }
            return result;
        }
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    /** The tab icon, a full URL. */
    public String getSmallPicUrl() {
        return URL.getDownloadUrl(smallPicUrl);
    }

    public List<Sticker> getStickerList() {
        return stickerList;
    }

    public int getStickerCount() {
        return stickerList == null ? 0 : stickerList.size();
    }

    /** 8 stickers a page; a package not downloaded yet takes one page (its download page). */
    public int getStickerPageCount() {
        int count = getStickerCount();
        return count == 0 ? 1 : (count + 7) / 8;
    }
}
