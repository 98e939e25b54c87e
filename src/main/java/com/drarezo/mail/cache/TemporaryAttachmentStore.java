/*
 * Both methods resolve a name inside one directory: temp-attachments under the external cache
 * directory when there is one, and under the internal cache otherwise. Only getFileForWriting
 * creates the directory, so getFile may return a path whose directory doesn't exist yet.
 */
package com.drarezo.mail.cache;

import android.content.Context;

import java.io.File;

/** Copies of attachments handed to viewers that read files, in the cache's "temp-attachments" folder. */
public class TemporaryAttachmentStore {
    private static final String TEMPORARY_ATTACHMENT_DIRECTORY = "temp-attachments";

    public static File getFile(Context context, String attachmentName) {
        return new File(getTemporaryAttachmentDirectory(context), attachmentName);
    }

    public static File getFileForWriting(Context context, String attachmentName) {
        File directory = getTemporaryAttachmentDirectory(context);
        // The return value is ignored, since mkdirs also returns false when the directory already
        // exists.
        directory.mkdirs();
        return new File(directory, attachmentName);
    }

    private static File getTemporaryAttachmentDirectory(Context context) {
        // getExternalCacheDir returns null when external storage is unavailable, and the internal
        // cache directory is used instead.
        return new File(context.getExternalCacheDir() == null ? context.getCacheDir() : context.getExternalCacheDir(),
                TEMPORARY_ATTACHMENT_DIRECTORY);
    }
}
