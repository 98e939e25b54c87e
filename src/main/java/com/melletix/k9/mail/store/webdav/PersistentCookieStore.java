/*
 * Saves cookies in a private SharedPreferences file, one entry per host and cookie name, each
 * holding the cookie's text form. get scans all entries and keeps those whose key starts with the
 * request's host. It parses each one again against the URL and drops any that fail to parse, have
 * expired or do not match the URL.
 */
package com.melletix.k9.mail.store.webdav;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import okhttp3.Cookie;
import okhttp3.HttpUrl;

/** Cookies kept in the SharedPreferences "mail_cookies", by host. */
public class PersistentCookieStore {
    private final SharedPreferences mPrefs;

    public PersistentCookieStore(Context context) {
        mPrefs = context.getSharedPreferences("mail_cookies", Context.MODE_PRIVATE);
    }

    public void add(HttpUrl url, Cookie cookie) {
        // Host "h" and cookie "sid" give the key "h|sid". A second cookie with the same name on
        // the same host replaces the first. apply writes in the background.
        mPrefs.edit().putString(url.host() + "|" + cookie.name(), cookie.toString()).apply();
    }

    /** The unexpired cookies kept for the URL's host that match it. */
    public List<Cookie> get(HttpUrl url) {
        List<Cookie> cookies = new ArrayList<>();
        for (Map.Entry<String, ?> entry : mPrefs.getAll().entrySet()) {
            // The "|" after the host stops host "mail.a" from picking up entries stored under
            // "mail.ab".
            if (entry.getKey().startsWith(url.host() + "|")) {
                Cookie cookie = Cookie.parse(url, String.valueOf(entry.getValue()));
                // Expired entries are skipped but left in the preferences.
                if (cookie != null && cookie.expiresAt() > System.currentTimeMillis() && cookie.matches(url)) {
                    cookies.add(cookie);
                }
            }
        }
        return cookies;
    }
}
