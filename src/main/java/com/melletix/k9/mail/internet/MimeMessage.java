/*
 * Holds a message as a MimeHeader of fields plus a body, and answers the Message getters from
 * those fields. The subject is unfolded and decoded on every call. From, To, CC, BCC and
 * Message-ID are read from the first matching field once and then cached in fields. setHeader
 * drops all of these caches, so the next getter reads the new value. With no Content-Type field,
 * the content type and the MIME type fall back to text/plain.
 */
package com.melletix.k9.mail.internet;

import com.melletix.k9.mail.Address;
import com.melletix.k9.mail.Body;
import com.melletix.k9.mail.Message;

import java.util.Date;

/**
 * A message held as MIME header fields and a body. Address fields are read from their headers on
 * first use and kept in mFrom / mTo / mCc / mBcc / mReplyTo.
 */
public class MimeMessage extends Message {
    protected MimeHeader mHeader = new MimeHeader();
    protected Address[] mFrom;
    protected Address[] mTo;
    protected Address[] mCc;
    protected Address[] mBcc;
    protected Address[] mReplyTo;
    protected String mMessageId;
    protected String[] mReferences;
    protected String[] mInReplyTo;
    protected Body mBody;
    protected int mSize;
    private String mServerExtra;

    @Override
    public void addHeader(String name, String value) {
        mHeader.addHeader(name, value);
    }

    public void setHeader(String name, String value) {
        mHeader.setHeader(name, value);
        // Every cached address array and the id are cleared, not just the one for this name, so
        // any later getter reads the current fields again.
        mFrom = mTo = mCc = mBcc = mReplyTo = null;
        mMessageId = null;
    }

    @Override
    public String[] getHeader(String name) {
        return mHeader.getHeader(name);
    }

    @Override
    public String getSubject() {
        return MimeUtility.unfoldAndDecode(mHeader.getFirstHeader("Subject"));
    }

    @Override
    public Address[] getFrom() {
        // The parsed result is kept until setHeader clears it, so later calls do no parsing.
        if (mFrom == null) {
            mFrom = Address.parse(MimeUtility.unfold(mHeader.getFirstHeader("From")));
        }
        return mFrom;
    }

    @Override
    public Address[] getRecipients(RecipientType type) {
        switch (type) {
            case TO:
                if (mTo == null) mTo = Address.parse(MimeUtility.unfold(mHeader.getFirstHeader("To")));
                return mTo;
            case CC:
                if (mCc == null) mCc = Address.parse(MimeUtility.unfold(mHeader.getFirstHeader("CC")));
                return mCc;
            // Every type other than TO and CC, BCC included, is answered from the BCC field.
            default:
                if (mBcc == null) mBcc = Address.parse(MimeUtility.unfold(mHeader.getFirstHeader("BCC")));
                return mBcc;
        }
    }

    public String getMessageId() {
        if (mMessageId == null) {
            mMessageId = mHeader.getFirstHeader("Message-ID");
        }
        return mMessageId;
    }

    /** Not known for a message held as headers only (stores that know it override this). */
    @Override
    public Date getSentDate() {
        return null;
    }

    public int getSize() {
        return mSize;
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
        // A message with no Content-Type field counts as plain text, so getMimeType also yields
        // "text/plain".
        return type == null ? "text/plain" : type;
    }

    @Override
    public String getDisposition() {
        return mHeader.getFirstHeader("Content-Disposition");
    }

    @Override
    public String getMimeType() {
        // With a null name, getHeaderParameter returns the trimmed text before the first ';', so
        // "text/html; charset=utf-8" gives "text/html".
        return MimeUtility.getHeaderParameter(getContentType(), null);
    }

    /** The server's own form of the content (for the Exchange store: the HTML body it sends). */
    @Override
    public String getServerExtra() {
        return mServerExtra;
    }

    @Override
    public void setServerExtra(String serverExtra) {
        mServerExtra = serverExtra;
    }
}
