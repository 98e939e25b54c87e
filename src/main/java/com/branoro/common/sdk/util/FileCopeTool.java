package com.branoro.common.sdk.util;

import android.content.Context;

import com.branoro.common.sdk.log.MLog;
import com.branoro.map.sdk.util.CordovaJsFillter;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * File helpers of the app store: module files, the Cordova web files.
 */
public class FileCopeTool {

    public static boolean isFileExist(String dir, String name) {
        return new File(dir, name).exists();
    }

    public static void deleteFile(String path) {
        new File(path).delete();
    }

    /** Deletes what the directory holds; the directory stays. */
    public static void delAllFile(String path) {
        File[] children = new File(path).listFiles();
        if (children != null) {
            for (File child : children) {
                FileUtil.deleteFile(child.getPath());
            }
        }
    }

    /** Deletes the directory with everything in it. */
    public static void delFolder(String path) {
        FileUtil.deleteFile(path);
    }

    /** Copies the asset to the file; false when that fails. */
    public static boolean copyAssetsFile(Context context, String name, String dest) {
        try (InputStream in = context.getAssets().open(name)) {
            copy(in, new File(dest));
            return true;
        } catch (IOException e) {
            MLog.e(e);
            return false;
        }
    }

    /**
     * Replaces the cordova.js files an unpacked H5 module brings with the app's own (from the
     * Cordova web files, URL.CORDOVA_PATH), when the app has one.
     */
    public static void copyFile(String identifier) throws IOException {
        File own = new File(URL.CORDOVA_PATH, "cordova.js");
        if (!own.exists()) {
            return;
        }
        for (File file : CordovaJsFillter.getCordovaJsFile(new File(URL.getModulePath(identifier)))) {
            try (InputStream in = new FileInputStream(own)) {
                copy(in, file);
            }
        }
    }

    private static void copy(InputStream in, File dest) throws IOException {
        dest.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(dest)) {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
        }
    }
}
