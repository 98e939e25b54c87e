/*
 * Extracts a zip archive entry by entry into a target directory, streaming each file entry through
 * one shared 8 KB buffer.
 */
package com.branoro.common.sdk.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class ZipUtils {

    /**
     * Unpacks the zip file into the directory (created if missing). An entry pointing outside the
     * directory fails the whole unpacking.
     */
    public static void unZipFile(String zipPath, String dirPath) throws IOException {
        File dir = new File(dirPath);
        // The canonical root ends with a separator, so a sibling such as /data/out2 does not pass
        // the prefix check for /data/out. An entry like ../x resolves outside the root and throws.
        String root = dir.getCanonicalPath() + File.separator;
        dir.mkdirs();
        try (ZipInputStream in = new ZipInputStream(new FileInputStream(zipPath))) {
            byte[] buffer = new byte[8192];
            for (ZipEntry entry; (entry = in.getNextEntry()) != null; ) {
                File target = new File(dir, entry.getName());
                if (!target.getCanonicalPath().startsWith(root)) {
                    throw new IOException("zip entry outside target: " + entry.getName());
                }
                if (entry.isDirectory()) {
                    target.mkdirs();
                    continue;
                }
                // Parents are created here because an archive may list a file before its directory
                // entry, or without one.
                target.getParentFile().mkdirs();
                try (OutputStream out = new FileOutputStream(target)) {
                    for (int n; (n = in.read(buffer)) > 0; ) {
                        out.write(buffer, 0, n);
                    }
                }
            }
        }
    }
}
