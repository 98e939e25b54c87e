package com.drarezo.sticker.emojicon;

import com.drarezo.sticker.emojicon.emoji.Emojicon;

/** Emoji kinds of the picker. */
public final class EmojiconHandler {
    private EmojiconHandler() {
    }

    /** A classic messenger face, typed as its text (e.g. "/smile"); shown small like an emoji. */
    public static class QQFace extends Emojicon {
        public QQFace(String text) {
            super(text);
        }
    }
}
