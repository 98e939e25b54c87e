/*
 * Glide model loader that fetches every GlideUrl over HTTP with OkHttp and gives Glide the
 * response body as an InputStream. Factory builds the loaders, and all of them share one lazily
 * created client. buildLoadData pairs the URL with a Fetcher. Glide calls the fetcher's loadData,
 * and later cleanup to close the body; cancel can come from another thread while loadData is
 * blocked in the request.
 */
package com.branoro.glide;

import android.support.annotation.NonNull;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.MultiModelLoaderFactory;
import com.branoro.common.sdk.util.URL;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Loads Glide's URLs (GlideUrl) with OkHttp, as MideaGlideModule registers it; *.example URLs go to the
 * server setting (URL.resolve).
 */
public class OkHttpUrlLoader implements ModelLoader<GlideUrl, InputStream> {
    private final OkHttpClient client;

    public OkHttpUrlLoader(OkHttpClient client) {
        this.client = client;
    }

    @Override
    public LoadData<InputStream> buildLoadData(@NonNull GlideUrl url, int width, int height, @NonNull Options options) {
        // The GlideUrl itself is the key of the LoadData, so Glide's caching follows the URL and
        // its headers; each load gets a new Fetcher.
        return new LoadData<>(url, new Fetcher(client, url));
    }

    @Override
    public boolean handles(@NonNull GlideUrl url) {
        // Always true, so this loader takes on every GlideUrl it is asked about.
        return true;
    }

    /** One HTTP GET of the URL, with its headers. */
    static class Fetcher implements DataFetcher<InputStream> {
        private final OkHttpClient client;
        private final GlideUrl url;
        /**
         * Volatile because cancel reads it from a thread other than the one running loadData.
         */
        private volatile Call call;
        /**
         * Kept after loadData so cleanup can close it once Glide has finished reading the stream.
         */
        private ResponseBody body;

        Fetcher(OkHttpClient client, GlideUrl url) {
            this.client = client;
            this.url = url;
        }

        @Override
        public void loadData(@NonNull Priority priority, @NonNull DataCallback<? super InputStream> callback) {
            // The URL string goes through URL.resolve before the request is built, and each header
            // of the GlideUrl is then copied onto the request.
            Request.Builder request = new Request.Builder().url(URL.resolve(url.toStringUrl()));
            for (Map.Entry<String, String> header : url.getHeaders().entrySet()) {
                request.addHeader(header.getKey(), header.getValue());
            }
            try {
                call = client.newCall(request.build());
                // execute blocks the calling thread until the response headers arrive; a cancel
                // during this wait makes it throw IOException, which goes to onLoadFailed.
                Response response = call.execute();
                body = response.body();
                // A non-2xx status or a missing body is turned into an IOException carrying the
                // status code, for example "Request failed with code: 404"; body has already been
                // stored, so cleanup still closes it.
                if (!response.isSuccessful() || body == null) {
                    throw new IOException("Request failed with code: " + response.code());
                }
                // The stream stays open here because Glide reads it after this returns; cleanup
                // closes it.
                callback.onDataReady(body.byteStream());
            } catch (IOException e) {
                callback.onLoadFailed(e);
            }
        }

        @Override
        public void cleanup() {
            if (body != null) {
                body.close();
            }
        }

        @Override
        public void cancel() {
            // Reads the volatile field once. A cancel that arrives before loadData has assigned
            // call does nothing.
            Call running = call;
            if (running != null) {
                running.cancel();
            }
        }

        @NonNull
        @Override
        public Class<InputStream> getDataClass() {
            return InputStream.class;
        }

        @NonNull
        @Override
        public DataSource getDataSource() {
            return DataSource.REMOTE;
        }
    }

    /** Makes the loaders, all on one OkHttp client. */
    public static class Factory implements ModelLoaderFactory<GlideUrl, InputStream> {
        /**
         * Static, so every Factory and every loader it builds share one client and its connection
         * pool.
         */
        private static OkHttpClient client;

        /**
         * Synchronized so that concurrent first calls create only one client.
         */
        private static synchronized OkHttpClient client() {
            if (client == null) {
                client = new OkHttpClient();
            }
            return client;
        }

        @NonNull
        @Override
        public ModelLoader<GlideUrl, InputStream> build(@NonNull MultiModelLoaderFactory multiFactory) {
            return new OkHttpUrlLoader(client());
        }

        /**
         * Does nothing, so the shared client outlives the factory and is reused by later builds.
         */
        @Override
        public void teardown() {
        }
    }
}
