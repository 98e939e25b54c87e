package com.drarezo.mail.helper;

import java.io.File;

public class FileHelper {
    /** The name with the characters a file system does not take replaced by '_'. */
    public static String sanitizeFilename(String filename) {
        return filename.replaceAll("[\\\\/:*?\"<>|\\x00-\\x1f]", "_");
    }

    /** A file of this name in the directory, or "name-1.ext", "name-2.ext" ... when it is taken. */
    public static File createUniqueFile(File directory, String filename) {
        File file = new File(directory, filename);
        if (!file.exists()) {
            return file;
        }
        int dot = filename.lastIndexOf('.');
        String name = dot < 0 ? filename : filename.substring(0, dot);
        String extension = dot < 0 ? "" : filename.substring(dot);
        for (int i = 1; i < Integer.MAX_VALUE; i++) {
            file = new File(directory, name + "-" + i + extension);
            if (!file.exists()) {
                return file;
            }
        }
        return null;
    }
}
