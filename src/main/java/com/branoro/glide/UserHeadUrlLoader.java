package com.branoro.glide;

import android.content.Context;
import android.graphics.Bitmap;

import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.model.GenericLoaderFactory;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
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
     * Width and height are ignored. Headers are always null, so requests carry no extra headers.
     */
    @Override
    public DataFetcher<Bitmap> getResourceFetcher(UserHeadInfo userHeadInfo, int width, int height) {
        return new UserHeadDataFetcher(context, userHeadInfo, null);
    }

    /**
     * The default factory for {@link UserHeadUrlLoader}s
     */
    public static class Factory implements ModelLoaderFactory<UserHeadInfo, Bitmap> {
        @Override
        public ModelLoader<UserHeadInfo, Bitmap> build(Context context, GenericLoaderFactory factories) {
            // Each loader keeps the context Glide passes to build. teardown has nothing to
            // release.
            return new UserHeadUrlLoader(context);
        }

        @Override
        public void teardown() {
        }
    }
}
