package com.branoro.glide;

import android.support.annotation.Nullable;
import android.widget.ImageView;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

/**
 * A chat image's load (IMMessageLoader) into its view: the image fills the view once loaded; the failure
 * placeholder shows whole.
 */
public class IMMessageListener<T> implements RequestListener<T> {
    private final ImageView image;

    public IMMessageListener(ImageView image) {
        this.image = image;
    }

    @Override
    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<T> target, boolean isFirstResource) {
        image.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        return false;
    }

    @Override
    public boolean onResourceReady(T resource, Object model, Target<T> target, DataSource dataSource, boolean isFirstResource) {
        image.setScaleType(ImageView.ScaleType.CENTER_CROP);
        return false;
    }
}
