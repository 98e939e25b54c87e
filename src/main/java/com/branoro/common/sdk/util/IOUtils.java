/*
 * Copies one stream into another in 8 KB chunks and always closes both streams afterwards. A
 * failure while closing is swallowed, so only a read or write error reaches the caller.
 */
package com.branoro.common.sdk.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class IOUtils {

    /**
     * Copies the whole input to the output and closes both. Returns the number of bytes copied.
     */
    public static long copy(InputStream in, OutputStream out) throws IOException {
        long count = 0;
        try {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
                count += n;
            }
            out.flush();
        } finally {
            // Both streams are closed here, even when the copy fails, so a caller must not use
            // either stream after this call returns or throws.
            closeQuietly(in);
            closeQuietly(out);
        }
        return count;
    }

    private static void closeQuietly(java.io.Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ignored) {
            }
        }
    }
}
