package com.branoro.im.sdk.events;

import java.util.Set;

/**
 * What a setCache push changed against the stored settings: the names of the changed settings
 * (CacheInfo field names, e.g. "push_plain", "mute_start", "group_id").
 */
public class DiffCacheEvent {
    private final Set<String> changed;

    public DiffCacheEvent(Set<String> changed) {
        this.changed = changed;
    }

    public Set<String> getChanged() {
        return changed;
    }

    @Override
    public String toString() {
        return "DiffCacheEvent" + changed;
    }
}
