package com.branoro.common.sdk.util;

import android.os.Environment;
import android.text.TextUtils;

import com.branoro.connect.BuildConfig;

import java.io.File;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The app's version, its local paths and its server addresses.
 *
 * Server addresses: the code names its servers by *.example hosts (the MAM REST base
 * {@link #MAM_URL}, and others in the classes that use them). When the system property
 * {@value #SERVER_PROPERTY} is set (e.g. -Dbranoro.server=http://127.0.0.1:8080), {@link #resolve}
 * sends every *.example URL to that server instead, keeping the path; without it the URLs stay
 * as they are.
 */
public class URL {
    public static final String APP_VERSION = BuildConfig.VERSION_NAME;
    public static final int APP_BUILD = BuildConfig.VERSION_CODE;
    public static final String APP_PACKAGE_NAME = BuildConfig.APPLICATION_ID;
    /** The app's own directory on external storage. */
    public static final String PACKAGE_PATH = Environment.getExternalStorageDirectory().getAbsolutePath()
            + File.separator + APP_PACKAGE_NAME;
    /** Downloads (update APKs, text files ...) go below this directory on external storage. */
    public static final String CACHE_PATH = Environment.getExternalStorageDirectory().getAbsolutePath()
            + File.separator + APP_PACKAGE_NAME + File.separator + "cache";
    /** The app store's files on external storage: unpacked modules, their downloads, the Cordova web files. */
    private static final String MODULE_ROOT = Environment.getExternalStorageDirectory().getAbsolutePath()
            + File.separator + APP_PACKAGE_NAME + File.separator + "modules";
    /** Where assets/www.zip is copied to. */
    public static final String WWW_PATH = MODULE_ROOT + File.separator + "www";
    /** The Cordova web files unpacked from www.zip (cordova.js, plugins), shared by the H5 modules. */
    public static final String CORDOVA_PATH = WWW_PATH + File.separator + "cordova";

    /** The system property that names the server standing in for all *.example hosts. */
    public static final String SERVER_PROPERTY = "branoro.server";
    /** The MAM REST base URL as the first commit names it. */
    public static final String MAM_URL = "https://portal.example//mam-api/";

    private static final Pattern EXAMPLE_ORIGIN = Pattern.compile("^https?://[^/?#]+\\.example(:\\d+)?(?=[/?#]|$)");

    /**
     * The stand-in server from {@value #SERVER_PROPERTY} without a trailing slash, or null when
     * none is set.
     */
    public static String getServer() {
        String server = System.getProperty(SERVER_PROPERTY);
        if (TextUtils.isEmpty(server)) {
            return null;
        }
        return server.endsWith("/") ? server.substring(0, server.length() - 1) : server;
    }

    /**
     * The URL to call for a URL of the code: a *.example URL goes to the stand-in server when one
     * is set ("https://portal.example//mam-api/x" becomes "http://127.0.0.1:8080//mam-api/x");
     * anything else is returned unchanged.
     */
    public static String resolve(String url) {
        String server = getServer();
        if (server == null || url == null) {
            return url;
        }
        Matcher m = EXAMPLE_ORIGIN.matcher(url);
        return m.find() ? server + url.substring(m.end()) : url;
    }

    /** The MAM REST base URL to call. */
    public static String getMamUrl() {
        return resolve(MAM_URL);
    }

    /**
     * A file of the MAM server as a full URL: a path relative to the MAM base URL is appended to
     * it; a full URL is only resolved; empty stays empty.
     */
    public static String getDownloadUrl(String file) {
        if (TextUtils.isEmpty(file)) {
            return file;
        }
        if (file.contains("://")) {
            return resolve(file);
        }
        String base = getMamUrl();
        return base + (file.startsWith("/") ? file.substring(1) : file);
    }

    /** The unpacked files of an H5 module (its index.html is at the top). */
    public static String getModulePath(String identifier) {
        return MODULE_ROOT + File.separator + "app" + File.separator + identifier;
    }

    /** The start page of an installed H5 module, as a file: URL. */
    public static String getSDFile(String identifier) {
        return "file://" + getModulePath(identifier) + File.separator + "index.html";
    }

    /** The downloaded zip of an H5 module's version. */
    public static String getModuleZipPath(String identifier, String version) {
        return MODULE_ROOT + File.separator + "zip" + File.separator + identifier + "_" + version + ".zip";
    }

    /** The downloaded package of a native module's version. */
    public static String getModuleNativePath(String identifier, String version) {
        return MODULE_ROOT + File.separator + "native" + File.separator + identifier + "_" + version + ".zip";
    }
}
