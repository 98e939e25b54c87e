package com.branoro.map.sdk.rest.result;

import com.branoro.map.sdk.model.VersionInfo;

/**
 * Answer of the app update check.
 */
public class CheckUpdate {
    private VersionInfo latestVersion;

    public VersionInfo getLatestVersion() {
        return latestVersion;
    }
}
