package com.branoro.common.sdk.util;

import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Locale;

public class FileUtil {

    /**
     * Moves a file, replacing any file at the destination. A rename is tried first; across file
     * systems the file is copied and the source deleted. Returns false if the source is missing
     * or the move failed.
     */
    public static boolean moveFile(String srcPath, String destPath) {
        File src = new File(srcPath);
        if (!src.exists()) {
            return false;
        }
        File dest = new File(destPath);
        if (dest.getParentFile() != null) {
            dest.getParentFile().mkdirs();
        }
        if (dest.exists()) {
            dest.delete();
        }
        if (src.renameTo(dest)) {
            return true;
        }
        try {
            FileInputStream in = new FileInputStream(src);
            try {
                IOUtils.copy(in, new FileOutputStream(dest));
            } finally {
                in.close();
            }
            return src.delete();
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * A byte count as text in B, KB, MB or GB, e.g. 1536 gives "1.5 KB".
     */
    public static String convertFileSize(long size) {
        long kb = 1024;
        long mb = kb * 1024;
        long gb = mb * 1024;
        if (size >= gb) {
            return String.format(Locale.getDefault(), "%.1f GB", (float) size / gb);
        } else if (size >= mb) {
            float f = (float) size / mb;
            return String.format(Locale.getDefault(), f > 100 ? "%.0f MB" : "%.1f MB", f);
        } else if (size >= kb) {
            float f = (float) size / kb;
            return String.format(Locale.getDefault(), f > 100 ? "%.0f KB" : "%.1f KB", f);
        } else {
            return String.format(Locale.getDefault(), "%d B", size);
        }
    }

    public static boolean isExist(String path) {
        return path != null && new File(path).exists();
    }

    /** Deletes a file, or a directory with everything in it. */
    public static void deleteFile(String path) {
        if (path != null) {
            delete(new File(path));
        }
    }

    /** Deletes what a directory holds, and the directory itself too when deleteSelf. */
    public static void deleteFile(String path, boolean deleteSelf) {
        if (path == null) {
            return;
        }
        File[] children = new File(path).listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        if (deleteSelf) {
            new File(path).delete();
        }
    }

    /** The bytes of a file, or of everything in a directory. */
    public static Long getAllSize(String path) {
        return size(new File(path));
    }

    private static long size(File file) {
        File[] children = file.listFiles();
        if (children == null) {
            return file.length();
        }
        long size = 0;
        for (File child : children) {
            size += size(child);
        }
        return size;
    }

    private static void delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        file.delete();
    }

    /** The last part of the path (the name with its extension). */
    public static String getFileNameWithExt(String path) {
        return new File(path).getName();
    }

    /** The file's length in bytes, 0 when it does not exist. */
    public static long getFileSize(String path) {
        return path == null ? 0 : new File(path).length();
    }

    /** The free bytes of the file system holding dir. */
    public static long getAvailableSize(String dir) {
        return new File(dir).getUsableSpace();
    }

    /** Whether the external storage is mounted (writable). */
    public static boolean isExistSDCard() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }
}
