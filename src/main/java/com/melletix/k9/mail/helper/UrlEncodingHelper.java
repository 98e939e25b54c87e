/*
 * Encodes and decodes store URI parts as UTF-8 with the java.net form codec, which turns a space
 * into a +.
 */
package com.melletix.k9.mail.helper;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;

/** UTF-8 URL encoding of store URI parts. */
public class UrlEncodingHelper {
    public static String decodeUtf8(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // Java always supports UTF-8, so this unchecked wrap is not expected to run.
            throw new IllegalStateException(e);
        }
    }

    public static String encodeUtf8(String s) {
        try {
            return URLEncoder.encode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
