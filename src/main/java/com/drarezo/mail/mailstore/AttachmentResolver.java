package com.drarezo.mail.mailstore;

import android.net.Uri;

import java.util.HashMap;
import java.util.Map;

/** Finds the content of a message's inline parts by their Content-ID (the body's "cid:" references). */
public class AttachmentResolver {
    private final Map<String, Uri> mContentIdToUri = new HashMap<>();

    public void put(String contentId, Uri uri) {
        mContentIdToUri.put(contentId, uri);
    }

    public Uri getAttachmentUriForContentId(String contentId) {
        return mContentIdToUri.get(contentId);
    }

    public Map<String, Uri> getContentIds() {
        return mContentIdToUri;
    }
}
