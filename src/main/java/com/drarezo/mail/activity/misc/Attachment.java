/*
 * Value holder whose four fields are set once by the constructor. They are read directly or,
 * except size, through IAttachment's getters.
 */
package com.drarezo.mail.activity.misc;

import android.net.Uri;

import com.drarezo.mail.mailstore.IAttachment;

/** An attachment of a mail being composed: its content's URI, name, type and size. */
public class Attachment implements IAttachment {
    public final Uri uri;
    public final String name;
    public final String contentType;
    public final long size;

    public Attachment(Uri uri, String name, String contentType, long size) {
        this.uri = uri;
        this.name = name;
        this.contentType = contentType;
        this.size = size;
    }

    @Override
    public boolean isContentAvailable() {
        // Always true: the content is read from the URI whenever it is needed.
        return true;
    }

    @Override
    public String getFileName() {
        return name;
    }

    @Override
    public Uri getUri() {
        return uri;
    }

    @Override
    public String getContentType() {
        return contentType;
    }
}
