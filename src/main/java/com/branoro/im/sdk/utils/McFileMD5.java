/*
 * Computes a file's MD5 digest as lower-case hex by streaming it through MessageDigest in 8 KB
 * chunks; any read failure yields an empty string.
 */
package com.branoro.im.sdk.utils;

import com.branoro.common.sdk.log.MLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class McFileMD5 {
    /** The file's MD5 as 32 lower-case hex digits, or "" when it cannot be read. */
    public static String md5(File file) {
        try (InputStream in = new FileInputStream(file)) {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] buffer = new byte[8192];
            int n;
            // A positive count is hashed exactly, so a short last chunk adds only its n bytes;
            // read returns -1 at end of file.
            while ((n = in.read(buffer)) > 0) {
                digest.update(buffer, 0, n);
            }
            StringBuilder sb = new StringBuilder();
            for (byte b : digest.digest()) {
                // Masking and %02x keep the leading zero, so each byte gives two digits, e.g. 0x0a
                // gives "0a".
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (IOException | NoSuchAlgorithmException e) {
            MLog.e(e);
            return "";
        }
    }
}
