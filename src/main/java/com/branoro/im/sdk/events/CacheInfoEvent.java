package com.branoro.im.sdk.events;

import com.branoro.im.sdk.model.CacheInfo;

/**
 * The user's settings as the server last sent them (setCache), with what changed.
 */
public class CacheInfoEvent {
    private CacheInfo cacheInfo;
    private DiffCacheEvent diffCacheEvent;

    public void setCacheInfo(CacheInfo cacheInfo) {
        this.cacheInfo = cacheInfo;
    }

    public void setDiffCacheEvent(DiffCacheEvent diffCacheEvent) {
        this.diffCacheEvent = diffCacheEvent;
    }

    public CacheInfo getCacheInfo() {
        return cacheInfo;
    }

    public DiffCacheEvent getDiffCacheEvent() {
        return diffCacheEvent;
    }
}
