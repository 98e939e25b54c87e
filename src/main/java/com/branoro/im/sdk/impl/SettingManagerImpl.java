/*
 * Keeps string values in a private SharedPreferences file fetched from the app context on each
 * call, and stores CacheInfo there as Gson JSON. diffCache compares two CacheInfo objects by their
 * Gson JSON trees and reports the names of the top-level fields that differ.
 */
package com.branoro.im.sdk.impl;

import android.content.Context;
import android.content.SharedPreferences;

import com.branoro.commonui.CommonApplication;
import com.branoro.im.sdk.events.DiffCacheEvent;
import com.branoro.im.sdk.manager.SettingManager;
import com.branoro.im.sdk.model.CacheInfo;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

/**
 * Keeps the SDK's local values in the preferences file "mim_setting"; the synced settings
 * (CacheInfo) are stored there as JSON under "cacheInfo".
 */
public class SettingManagerImpl implements SettingManager {
    private static final String PREFS = "mim_setting";
    private static final String KEY_CACHE_INFO = "cacheInfo";
    private final Gson gson = new Gson();

    private static SharedPreferences prefs() {
        return CommonApplication.getApp().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    @Override
    public void saveLocal(String key, String value) {
        // apply updates the in-memory preferences at once and writes to disk in the background, so
        // a following getLocal already sees the value.
        prefs().edit().putString(key, value).apply();
    }

    @Override
    public String getLocal(String key) {
        return prefs().getString(key, null);
    }

    @Override
    public CacheInfo getCacheInfo() {
        String json = getLocal(KEY_CACHE_INFO);
        // null when nothing has been saved under the key.
        return json == null ? null : gson.fromJson(json, CacheInfo.class);
    }

    @Override
    public void saveCacheInfo(CacheInfo cacheInfo) {
        saveLocal(KEY_CACHE_INFO, gson.toJson(cacheInfo));
    }

    /** The settings whose values differ; the stamp fields timestamp and from are not settings. */
    @Override
    public DiffCacheEvent diffCache(CacheInfo oldCache, CacheInfo newCache) {
        // A null side becomes an empty object, so every field of the other side counts as changed.
        JsonObject before = oldCache == null ? new JsonObject() : gson.toJsonTree(oldCache).getAsJsonObject();
        JsonObject after = newCache == null ? new JsonObject() : gson.toJsonTree(newCache).getAsJsonObject();
        Set<String> changed = new TreeSet<>();
        for (Map.Entry<String, JsonElement> entry : after.entrySet()) {
            // Gson leaves null fields out of the tree, so a field set on only one side appears in
            // only one tree. With old {a:1,b:2,timestamp:5} and new {a:1,b:3,c:4,timestamp:6},
            // this loop finds b, c and timestamp, and the stamp removals leave [b, c].
            if (!entry.getValue().equals(before.get(entry.getKey()))) {
                changed.add(entry.getKey());
            }
        }
        for (String key : before.keySet()) {
            if (!after.has(key)) {
                changed.add(key);
            }
        }
        changed.remove("timestamp");
        changed.remove("from");
        return new DiffCacheEvent(changed);
    }
}
