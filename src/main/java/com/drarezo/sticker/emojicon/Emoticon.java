package com.drarezo.sticker.emojicon;

import com.drarezo.sticker.model.StickerImageRender;

/**
 * A face typed into the text: picking one inserts value() at the cursor. Its pages get a delete cell.
 */
public interface Emoticon extends StickerImageRender {
}
