/*
 * Lets Glide load a Bitmap straight from a UserHeadInfo model. The app's Glide module registers
 * the Factory, each build returns a loader holding the factory's context, and each load gets a new
 * UserHeadDataFetcher.
 */
package com.branoro.glide;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.annotation.NonNull;

import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.MultiModelLoaderFactory;
import com.bumptech.glide.signature.ObjectKey;
import com.branoro.model.UserHeadInfo;

/**
 * UserHeadUrl loader
 */

public class UserHeadUrlLoader implements ModelLoader<UserHeadInfo, Bitmap> {

    private Context context;

    public UserHeadUrlLoader(Context context) {
        this.context = context;
    }

    /**
     * Width and height are ignored and no request headers are passed, so the fetcher decodes the
     * avatar at full size with a plain request.
     */
    public DataFetcher<Bitmap> getResourceFetcher(UserHeadInfo userHeadInfo, int width, int height) {
        return new UserHeadDataFetcher(context, userHeadInfo, null);
    }

    /** Glide 4's form: the fetcher of getResourceFetcher, keyed by the info's cache key. */
    @Override
    public LoadData<Bitmap> buildLoadData(@NonNull UserHeadInfo userHeadInfo, int width, int height, @NonNull Options options) {
        return new LoadData<>(new ObjectKey(userHeadInfo.getCacheKey()), getResourceFetcher(userHeadInfo, width, height));
    }

    @Override
    public boolean handles(@NonNull UserHeadInfo userHeadInfo) {
        // Accepts every UserHeadInfo, including ones with an empty uid, which the fetcher then
        // reports as a failed load.
        return true;
    }

    /**
     * The default factory for {@link UserHeadUrlLoader}s
     */
    public static class Factory implements ModelLoaderFactory<UserHeadInfo, Bitmap> {
        private final Context context;

        public Factory(Context context) {
            this.context = context;
        }

        @NonNull
        @Override
        public ModelLoader<UserHeadInfo, Bitmap> build(@NonNull MultiModelLoaderFactory factories) {
            // Each loader keeps the factory's context. teardown has nothing to release.
            return new UserHeadUrlLoader(context);
        }

        @Override
        public void teardown() {
        }
    }
}
