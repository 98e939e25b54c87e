/*
 * Glide DataFetcher that turns a StickerImageRender into an InputStream by calling its
 * getInputStream on the calling thread, then hands the stream or any exception to Glide's
 * callback. Both cleanup and cancel forward to the render's cancel, and the data is reported as
 * remote.
 */
package com.drarezo.sticker.ui;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.data.DataFetcher;
import com.drarezo.sticker.model.StickerImageRender;

import java.io.InputStream;

public class StickerDataFetcher implements DataFetcher<InputStream> {
    private Context mContext;
    private StickerImageRender mRender;

    public StickerDataFetcher(Context context, StickerImageRender render) {
        mContext = context;
        mRender = render;
    }

    private InputStream loadData(Priority priority) throws Exception {
        return mRender.getInputStream(mContext);
    }

    @Override
    public void loadData(@NonNull Priority priority, @NonNull DataCallback<? super InputStream> callback) {
        try {
            callback.onDataReady(loadData(priority));
        } catch (Exception e) {
            callback.onLoadFailed(e);
        }
    }

    @Override
    public void cleanup() {
        if (mRender != null) {
            mRender.cancel();
        }
    }

    /**
     * Falls back to the current time when the render has no id, so two calls can return different
     * ids for the same render.
     */
    public String getId() {
        if (mRender != null && !TextUtils.isEmpty(mRender.getRenderId())) {
            return mRender.getRenderId();
        } else {
            return String.valueOf(System.currentTimeMillis());
        }
    }

    @Override
    public void cancel() {
        if (mRender != null) {
            mRender.cancel();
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
