package com.branoro.utils;

import android.content.Context;

/**
 * Tells whether the app runs inside a virtual-app container (which hosts other apps, and may fake
 * their location): there the app's data folder lies inside the container's own data folder, so
 * its path names the app's package below another app's folder.
 */
public class VirtualApkCheckUtil {
    private static final VirtualApkCheckUtil INSTANCE = new VirtualApkCheckUtil();

    public static VirtualApkCheckUtil getSingleInstance() {
        return INSTANCE;
    }

    public boolean isOpenVirtualApp(Context context) {
        String dataDir = context.getApplicationInfo().dataDir;
        String ownFolder = "/" + context.getPackageName();
        return dataDir != null && dataDir.endsWith(ownFolder)
                && dataDir.substring(0, dataDir.length() - ownFolder.length()).matches(".*/data/(data|user/\\d+)/[^/]+/.*");
    }
}
