/*
 * Plugs stickers into Glide: for each StickerImageRender, buildLoadData pairs a new
 * StickerDataFetcher, which supplies the stream, with a cache key taken from that fetcher's id.
 * The Factory hands Glide a new loader each time it asks.
 */
package com.drarezo.sticker.ui;

import android.content.Context;
import android.support.annotation.NonNull;

import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.MultiModelLoaderFactory;
import com.bumptech.glide.signature.ObjectKey;
import com.drarezo.sticker.model.StickerImageRender;

import java.io.InputStream;

/** Glide's loader of emoji and stickers: StickerDataFetcher streams each, keyed by its render id. */
public class StickerModelLoader implements ModelLoader<StickerImageRender, InputStream> {
    private final Context context;

    public StickerModelLoader(Context context) {
        // The application context outlives any screen, so a loader that Glide keeps holds no
        // activity.
        this.context = context.getApplicationContext();
    }

    @Override
    public LoadData<InputStream> buildLoadData(@NonNull StickerImageRender model, int width, int height, @NonNull Options options) {
        StickerDataFetcher fetcher = new StickerDataFetcher(context, model);
        // Two models whose fetchers report the same id share one cache entry.
        return new LoadData<>(new ObjectKey(fetcher.getId()), fetcher);
    }

    @Override
    public boolean handles(@NonNull StickerImageRender model) {
        // Every StickerImageRender is accepted; this loader declines no model.
        return true;
    }

    public static class Factory implements ModelLoaderFactory<StickerImageRender, InputStream> {
        private final Context context;

        public Factory(Context context) {
            this.context = context;
        }

        @NonNull
        @Override
        public ModelLoader<StickerImageRender, InputStream> build(@NonNull MultiModelLoaderFactory multiFactory) {
            return new StickerModelLoader(context);
        }

        /**
         * Nothing is held here that needs releasing.
         */
        @Override
        public void teardown() {
        }
    }
}
