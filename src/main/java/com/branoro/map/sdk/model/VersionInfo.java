package com.branoro.map.sdk.model;

import com.branoro.common.sdk.util.URL;
import com.branoro.utils.JsonParcelable;

/**
 * The latest app version known to the MAM server. bundle is the download location of the apk.
 */
public class VersionInfo extends JsonParcelable {
    private String version;
    private String releaseNote;
    private String bundle;
    private boolean forceUpdate;
    private String buildNo;

    /**
     * True when version is higher than the running app's (URL.APP_VERSION), compared part by
     * part as numbers: "1.2.10" is higher than "1.2.5".
     */
    public boolean hasNewVersion() {
        if (version == null) {
            return false;
        }
        String[] latest = version.trim().split("\\.");
        String[] current = String.valueOf(URL.APP_VERSION).trim().split("\\.");
        for (int i = 0; i < Math.max(latest.length, current.length); i++) {
            int l = i < latest.length ? toInt(latest[i]) : 0;
            int c = i < current.length ? toInt(current[i]) : 0;
            if (l != c) {
                return l > c;
            }
        }
        return false;
    }

    private static int toInt(String s) {
        try {
            return Integer.parseInt(s.replaceAll("\\D", ""));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public String getVersion() {
        return version;
    }

    public String getReleaseNote() {
        return releaseNote;
    }

    public String getBundle() {
        return bundle;
    }

    public String getBuildNo() {
        return buildNo;
    }

    public boolean isForceUpdate() {
        return forceUpdate;
    }

    /** Parcelled as its JSON form (it crosses to the web process through IApplication). */
    public static final Creator<VersionInfo> CREATOR = creator(VersionInfo.class);
}
