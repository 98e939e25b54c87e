/*
 * Fetches an attachment's bytes over HTTP on the first read and keeps them. getInputStream and
 * writeTo both go through load, so a successful download happens once per body. load first
 * authenticates the store if it has no token, then resolves a relative link against the store's
 * base URL. A non-success status or an IO error becomes a MessagingException that names the
 * attachment.
 */
package com.melletix.k9.mail.store.exchange;

import com.melletix.k9.mail.Body;
import com.melletix.k9.mail.MessagingException;
import com.melletix.k9.mail.store.exchange.model.ExAttachment;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.Request;
import okhttp3.Response;

/**
 * An attachment's content on the Exchange server, loaded from its link (with the store's token)
 * when first read, then kept.
 */
public class ExAttachmentBody implements Body {
    private final ExchangeStore mStore;
    private final ExAttachment mAttachment;
    private final boolean mInline;
    /**
     * Null until the first successful load. A failed load leaves it null, so the next read tries
     * again.
     */
    private byte[] mContent;

    public ExAttachmentBody(ExchangeStore store, ExAttachment attachment) {
        this(store, attachment, attachment.isInline());
    }

    public ExAttachmentBody(ExchangeStore store, ExAttachment attachment, boolean inline) {
        mStore = store;
        mAttachment = attachment;
        mInline = inline;
    }

    /**
     * Synchronized, so two readers arriving at once do not both download and the second sees the
     * first one's bytes.
     */
    private synchronized byte[] load() throws MessagingException {
        if (mContent == null) {
            if (mStore.getToken() == null) {
                mStore.authenticate();
            }
            String link = mAttachment.getLink();
            // A link starting with "http" (https included) is used as it is. Otherwise one leading
            // '/' is removed before the link is appended to the base URL, so "/att/1" is appended
            // as "att/1".
            String url = link.startsWith("http") ? link : mStore.getUrl() + link.replaceFirst("^/", "");
            try (Response response = mStore.getHttpClient().executeOverride(new Request.Builder().url(url))) {
                if (!response.isSuccessful()) {
                    throw new MessagingException("Error with code " + response.code() + " loading " + mAttachment.getName());
                }
                // The whole body is read into memory before try-with-resources closes the
                // response.
                mContent = response.body().bytes();
            } catch (IOException e) {
                throw new MessagingException("Unable to load " + mAttachment.getName(), e);
            }
        }
        return mContent;
    }

    @Override
    public InputStream getInputStream() throws MessagingException {
        return new ByteArrayInputStream(load());
    }

    @Override
    public void writeTo(OutputStream out) throws IOException, MessagingException {
        out.write(load());
    }
}
