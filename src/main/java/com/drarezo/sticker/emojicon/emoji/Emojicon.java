/*
 * Wraps one emoji string and renders it on demand as a 64-pixel square PNG drawn with the default
 * font; no network is involved.
 */
package com.drarezo.sticker.emojicon.emoji;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.drarezo.sticker.emojicon.Emoticon;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;

/** One Unicode emoji; its image is the character drawn by the system font. */
public class Emojicon implements Emoticon {
    private static final int SIZE = 64;
    private final String emoji;

    public Emojicon(String emoji) {
        this.emoji = emoji;
    }

    public static Emojicon fromCodePoint(int codePoint) {
        // toChars yields a surrogate pair for code points above U+FFFF, such as 0x1F600.
        return new Emojicon(new String(Character.toChars(codePoint)));
    }

    @Override
    public String value() {
        return emoji;
    }

    @Override
    public InputStream getInputStream(Context context) {
        Bitmap bitmap = Bitmap.createBitmap(SIZE, SIZE, Bitmap.Config.ARGB_8888);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextSize(SIZE * 0.8f);
        paint.setTextAlign(Paint.Align.CENTER);
        // Text size and baseline are both 0.8 × 64 = 51.2 px, and the glyph is centred
        // horizontally at x = 32.
        new Canvas(bitmap).drawText(emoji, SIZE / 2f, SIZE * 0.8f, paint);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        // The PNG bytes are already copied out, so the bitmap can be freed before the stream is
        // returned.
        bitmap.recycle();
        return new ByteArrayInputStream(png.toByteArray());
    }

    @Override
    public void cancel() {
    }

    @Override
    public String getRenderId() {
        return "emoji:" + emoji;
    }
}
