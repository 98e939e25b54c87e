/*
 * A part of a multipart message, with its headers in a MimeHeader, a replaceable body and a
 * server-extra string. Its type and disposition are read from the headers on each call.
 */
package com.melletix.k9.mail.internet;

import com.melletix.k9.mail.Body;
import com.melletix.k9.mail.Part;

/** A part of a multipart body. */
public class MimeBodyPart implements Part {
    private final MimeHeader mHeader = new MimeHeader();
    private Body mBody;
    private String mServerExtra;

    public MimeBodyPart(Body body) {
        mBody = body;
    }

    public MimeBodyPart(Body body, String mimeType) {
        this(body);
        mHeader.addHeader("Content-Type", mimeType);
    }

    @Override
    public void addHeader(String name, String value) {
        mHeader.addHeader(name, value);
    }

    @Override
    public String[] getHeader(String name) {
        return mHeader.getHeader(name);
    }

    public void setEncoding(String encoding) {
        mHeader.setHeader("Content-Transfer-Encoding", encoding);
    }

    @Override
    public Body getBody() {
        return mBody;
    }

    @Override
    public void setBody(Body body) {
        mBody = body;
    }

    @Override
    public String getContentType() {
        String type = mHeader.getFirstHeader("Content-Type");
        // A part with no Content-Type header counts as text/plain, and getMimeType works from that
        // default.
        return type == null ? "text/plain" : type;
    }

    @Override
    public String getDisposition() {
        // MessageExtractor treats a part whose disposition starts with attachment, in any letter
        // case, as non-viewable.
        return mHeader.getFirstHeader("Content-Disposition");
    }

    @Override
    public String getMimeType() {
        return MimeUtility.getHeaderParameter(getContentType(), null);
    }

    @Override
    public String getServerExtra() {
        return mServerExtra;
    }

    @Override
    public void setServerExtra(String serverExtra) {
        mServerExtra = serverExtra;
    }
}
