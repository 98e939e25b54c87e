package com.drarezo.sticker.model;

import android.content.Context;

import java.io.InputStream;

/**
 * Something the sticker picker shows as an image: a built-in emoji or a downloaded sticker. Glide
 * loads it through StickerDataFetcher (registered by the app's Glide module).
 */
public interface StickerImageRender {
    /** The text it stands for: the emoji itself, or a sticker's name. */
    String value();

    /** The image bytes (PNG); may block, Glide calls it off the main thread. */
    InputStream getInputStream(Context context) throws Exception;

    /** Stops a running getInputStream where it can. */
    void cancel();

    /** Glide's cache key. */
    String getRenderId();
}
