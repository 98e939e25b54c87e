package com.branoro.im.sdk.manager;

import com.branoro.im.sdk.events.DiffCacheEvent;
import com.branoro.im.sdk.model.CacheInfo;

/**
 * Local key-value store of the SDK and the user's settings the server syncs (setCache).
 */
public interface SettingManager {

    void saveLocal(String key, String value);

    /** The value saved under key, or null. */
    String getLocal(String key);

    /** The stored settings, or null. */
    CacheInfo getCacheInfo();

    void saveCacheInfo(CacheInfo cacheInfo);

    /** What newCache changes against oldCache (null: everything set in newCache). */
    DiffCacheEvent diffCache(CacheInfo oldCache, CacheInfo newCache);
}
