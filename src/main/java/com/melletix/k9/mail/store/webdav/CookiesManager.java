/*
 * Connects OkHttp's cookie handling to a PersistentCookieStore. Every cookie a response sets is
 * stored one by one under the response's URL, and each request is sent with whatever the store
 * returns for its URL. Because the store writes to SharedPreferences, cookies outlive the client.
 */
package com.melletix.k9.mail.store.webdav;

import java.util.List;

import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;

/** OkHttp's cookie jar over a PersistentCookieStore. */
public class CookiesManager implements CookieJar {
    private final PersistentCookieStore mStore;

    public CookiesManager(PersistentCookieStore store) {
        mStore = store;
    }

    @Override
    public void saveFromResponse(HttpUrl url, List<Cookie> cookies) {
        for (Cookie cookie : cookies) {
            mStore.add(url, cookie);
        }
    }

    @Override
    public List<Cookie> loadForRequest(HttpUrl url) {
        return mStore.get(url);
    }
}
