package com.drarezo.mail.mailstore;

import android.net.Uri;

import com.melletix.k9.mail.Part;

import java.util.Locale;

/** An attachment of a shown message: its part, name, type, size and where its content is once downloaded. */
public class AttachmentViewInfo implements IAttachment {
    public final Part part;
    public final String displayName;
    public final String mimeType;
    public final long size;
    public final Uri uri;
    public final boolean isContentAvailable;

    public AttachmentViewInfo(LocalPart part) {
        this.part = part;
        this.displayName = part.getName();
        this.mimeType = part.getMimeType();
        this.size = part.getSize();
        this.uri = Uri.fromFile(part.getFile());
        this.isContentAvailable = part.getFile().exists();
    }

    /** Whether the part is an attachment (not a text of the message). */
    public static boolean isAttachment(Part part) {
        String disposition = part.getDisposition();
        return disposition != null && disposition.trim().toLowerCase(Locale.US).startsWith("attachment");
    }

    @Override
    public boolean isContentAvailable() {
        return isContentAvailable;
    }

    @Override
    public String getFileName() {
        return displayName;
    }

    @Override
    public Uri getUri() {
        return uri;
    }

    @Override
    public String getContentType() {
        return mimeType;
    }

    /** The tag of this attachment's download progress. */
    public String getTag() {
        return part.getDisposition();
    }
}
