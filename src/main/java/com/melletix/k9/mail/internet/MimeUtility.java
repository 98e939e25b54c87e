package com.melletix.k9.mail.internet;

import android.webkit.MimeTypeMap;

import org.apache.james.mime4j.codec.DecodeMonitor;
import org.apache.james.mime4j.codec.DecoderUtil;

import java.util.Locale;

/** Helpers for MIME header values and types. */
public class MimeUtility {
    /** Joins folded header lines (CRLF followed by white space). */
    public static String unfold(String s) {
        return s == null ? null : s.replaceAll("\r|\n", "");
    }

    /** Unfolds the value and decodes its encoded words (=?charset?B|Q?...?=). */
    public static String unfoldAndDecode(String s) {
        return s == null ? null : DecoderUtil.decodeEncodedWords(unfold(s), DecodeMonitor.SILENT);
    }

    /**
     * The named parameter of a header value such as `text/html; name="a.png"`, unquoted; with a
     * null name the value before the first ';'. Null when absent.
     */
    public static String getHeaderParameter(String header, String name) {
        if (header == null) {
            return null;
        }
        String[] parts = unfold(header).split(";");
        if (name == null) {
            return parts[0].trim();
        }
        for (int i = 1; i < parts.length; i++) {
            String part = parts[i].trim();
            int eq = part.indexOf('=');
            if (eq > 0 && part.substring(0, eq).trim().equalsIgnoreCase(name)) {
                String value = part.substring(eq + 1).trim();
                if (value.length() >= 2 && value.startsWith("\"") && value.endsWith("\"")) {
                    value = value.substring(1, value.length() - 1);
                }
                return value;
            }
        }
        return null;
    }

    /** Whether the type says nothing about the content (none, or application/octet-stream). */
    public static boolean isDefaultMimeType(String mimeType) {
        return mimeType == null || "application/octet-stream".equalsIgnoreCase(mimeType);
    }

    /** The MIME type of a file name's extension; application/octet-stream when unknown. */
    public static String getMimeTypeByExtension(String filename) {
        String type = null;
        int dot = filename == null ? -1 : filename.lastIndexOf('.');
        if (dot >= 0) {
            type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(filename.substring(dot + 1).toLowerCase(Locale.US));
        }
        return type == null ? "application/octet-stream" : type;
    }

    /** Transfer encoding of a type: quoted-printable for text, 8bit for messages, else base64. */
    public static String getEncodingforType(String type) {
        if (type == null) {
            return "base64";
        }
        String lower = type.toLowerCase(Locale.US);
        if (lower.startsWith("text/")) {
            return "quoted-printable";
        }
        if (lower.startsWith("message/") || lower.startsWith("multipart/")) {
            return "8bit";
        }
        return "base64";
    }
}
