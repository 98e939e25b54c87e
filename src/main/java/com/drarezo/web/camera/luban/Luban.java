/*
 * Copies or recompresses the picture behind each Uri into the target directory. get makes the
 * directory, then calls compress once per Uri, in order. compress reads the whole picture into
 * memory and copies it unchanged when it is small enough. Otherwise it decodes the picture with a
 * sample size from sampleSize and writes it as a JPEG. Any failure throws an IOException and ends
 * the batch, and files already written stay in place.
 */
package com.drarezo.web.camera.luban;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import com.branoro.commonui.CommonApplication;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Picture compression: Luban.with(context).loadUris(uris).ignoreBy(kb).setTargetDir(dir).get() writes each picture
 * (a file or content Uri) into dir, scaled down by the Luban rule (by its long side and aspect ratio) as a JPEG of
 * quality 60; a picture of at most ignoreBy KB is copied as it is.
 */
public final class Luban {
    private static final int QUALITY = 60;
    private final List<Uri> uris = new ArrayList<>();
    /**
     * In KB; the default of 100 means pictures of up to 102400 bytes are copied unchanged.
     */
    private int ignoreBy = 100;
    private String targetDir;

    private Luban() {
    }

    public static Luban with(Context context) {
        return new Luban();
    }

    public Luban loadUris(List<Uri> uris) {
        this.uris.addAll(uris);
        return this;
    }

    /** Pictures of at most this many KB are not compressed. */
    public Luban ignoreBy(int size) {
        this.ignoreBy = size;
        return this;
    }

    public Luban setTargetDir(String targetDir) {
        this.targetDir = targetDir;
        return this;
    }

    /** The compressed pictures, in the order of the Uris. */
    public List<File> get() throws IOException {
        File dir = new File(targetDir);
        // An existing directory is used as it is; a missing one is created, and an IOException
        // follows when that fails.
        if (!dir.isDirectory() && !dir.mkdirs()) {
            throw new IOException("cannot create " + targetDir);
        }
        List<File> files = new ArrayList<>();
        for (Uri uri : uris) {
            // The name is the current time in milliseconds followed by the count of files done so
            // far, so pictures written within the same millisecond still get distinct names.
            files.add(compress(uri, new File(dir, System.currentTimeMillis() + "" + files.size() + ".jpg")));
        }
        return files;
    }

    private static InputStream open(Uri uri) throws IOException {
        // A Uri with no scheme or the file scheme is read as a path. Any other Uri goes through
        // the app's content resolver, which returns null when it cannot open the Uri.
        if (uri.getScheme() == null || "file".equals(uri.getScheme())) {
            return new FileInputStream(uri.getPath());
        }
        InputStream in = CommonApplication.getApp().getContentResolver().openInputStream(uri);
        if (in == null) {
            throw new IOException("cannot read " + uri);
        }
        return in;
    }

    private File compress(Uri uri, File target) throws IOException {
        byte[] bytes;
        try (InputStream in = open(uri)) {
            java.io.ByteArrayOutputStream data = new java.io.ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                data.write(buffer, 0, n);
            }
            bytes = data.toByteArray();
        }
        // With ignoreBy 100 the limit is 102400 bytes, so a 90000-byte picture is written byte for
        // byte, whatever its format.
        if (bytes.length <= ignoreBy * 1024) {
            try (OutputStream out = new FileOutputStream(target)) {
                out.write(bytes);
            }
            return target;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first decode reads only the width and height, so sampleSize can pick a factor before
        // any pixels are loaded.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
        options.inSampleSize = sampleSize(options.outWidth, options.outHeight);
        options.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
        // Null when the bytes cannot be decoded as an image.
        if (bitmap == null) {
            throw new IOException("not a picture: " + uri);
        }
        try (OutputStream out = new FileOutputStream(target)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, QUALITY, out);
        } finally {
            // Frees the pixels whether or not the write succeeded.
            bitmap.recycle();
        }
        return target;
    }

    /** Luban's scale: by the long side for common aspect ratios, else so that the long side nears 1280 / ratio. */
    static int sampleSize(int width, int height) {
        // For example, 4000x3000 has ratio 0.75 and a long side under 4990, giving 2. 12000x9000
        // gives 12000 / 1280 = 9. 1920x1080 has ratio exactly 0.5625, so it takes the middle
        // branch and gets 1920 / 1280 = 1. 4000x1000 has ratio 0.25 and gets ceil(4000 / 5120) =
        // 1.
        int longSide = Math.max(width, height);
        int shortSide = Math.min(width, height);
        // A zero or negative size, as left by a bounds decode that failed, gives 1.
        if (longSide <= 0) {
            return 1;
        }
        float scale = (float) shortSide / longSide;
        if (scale > 0.5625f) {
            if (longSide < 1664) {
                return 1;
            } else if (longSide < 4990) {
                return 2;
            } else if (longSide < 10240) {
                return 4;
            }
            return Math.max(1, longSide / 1280);
        } else if (scale > 0.5f) {
            return Math.max(1, longSide / 1280);
        }
        return (int) Math.ceil(longSide / (1280.0 / scale));
    }
}
