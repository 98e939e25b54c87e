package com.drarezo.mail.provider;

import android.content.Context;
import android.net.Uri;
import android.support.v4.content.FileProvider;

import org.apache.commons.io.IOUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Hands copies of attachments (in the cache's "temp" folder) to viewer apps, as content URIs of the authority
 * "<package>.tempfileprovider".
 */
public class AttachmentTempFileProvider extends FileProvider {
    private static final String CACHE_DIRECTORY = "temp";
    private static final String AUTHORITY_SUFFIX = ".tempfileprovider";

    /** The temp copy's path of the attachment of this URI (its path without slashes, then the suffix). */
    public static String getTempFilePath(Context context, Uri uri, String suffix) {
        return new File(getTempFileDirectory(context), uri.getPath().replace("/", "") + suffix).getPath();
    }

    /** Copies the attachment's content to its temp file and gives that file's content URI. */
    public static Uri createTempUriForContentUri(Context context, Uri uri, String suffix) throws IOException {
        File tempFile = new File(getTempFilePath(context, uri, suffix));
        InputStream in = context.getContentResolver().openInputStream(uri);
        if (in == null) {
            throw new IOException("No content for " + uri);
        }
        try {
            OutputStream out = new FileOutputStream(tempFile);
            try {
                IOUtils.copy(in, out);
            } finally {
                out.close();
            }
        } finally {
            in.close();
        }
        return getUriForFile(context, context.getPackageName() + AUTHORITY_SUFFIX, tempFile);
    }

    /** The URI with the MIME type that the viewer is to be told. */
    public static Uri getMimeTypeUri(Uri contentUri, String mimeType) {
        return contentUri.buildUpon().appendQueryParameter("mime_type", mimeType).build();
    }

    @Override
    public String getType(Uri uri) {
        String mimeType = uri.getQueryParameter("mime_type");
        return mimeType != null ? mimeType : super.getType(uri);
    }

    private static File getTempFileDirectory(Context context) {
        File directory = new File(context.getCacheDir(), CACHE_DIRECTORY);
        directory.mkdirs();
        return directory;
    }
}
