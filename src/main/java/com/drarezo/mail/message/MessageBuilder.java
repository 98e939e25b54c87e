/*
 * Collects a mail's fields through setters that return this so calls chain, then turns them into a
 * MimeMessage in build. Headers come first, then a multipart body holding one HTML part made from
 * the text, followed by one part per attachment. An attachment's bytes are read from its content
 * URI only when that part's body is read, not at build time. build reads the fields only when it
 * runs, so all setters must be called before buildAsync. The lists are kept by reference, so later
 * changes to them show up in the next build.
 */
package com.drarezo.mail.message;

import android.app.PendingIntent;
import android.content.Context;
import android.text.TextUtils;

import com.drarezo.mail.Account;
import com.drarezo.mail.Identity;
import com.drarezo.mail.activity.MessageReference;
import com.drarezo.mail.activity.misc.Attachment;
import com.melletix.k9.mail.Address;
import com.melletix.k9.mail.Body;
import com.melletix.k9.mail.BoundaryGenerator;
import com.melletix.k9.mail.MessagingException;
import com.melletix.k9.mail.internet.MimeBodyPart;
import com.melletix.k9.mail.internet.MimeHeader;
import com.melletix.k9.mail.internet.MimeMessage;
import com.melletix.k9.mail.internet.MimeMultipart;
import com.melletix.k9.mail.internet.TextBody;

import org.apache.commons.io.IOUtils;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Puts a mail together from the composer's parts (recipients, identity, subject, text, attachments, the message it
 * answers) and hands the MimeMessage to the callback.
 */
public abstract class MessageBuilder {
    private final Context mContext;
    private String mSubject;
    private Date mSentDate;
    private boolean mHideTimeZone;
    /**
     * These start empty, so build writes an empty To header and skips CC and BCC. Passing null to
     * setTo, setCc or setBcc makes build fail on toArray.
     */
    private List<Address> mTo = new ArrayList<>();
    private List<Address> mCc = new ArrayList<>();
    private List<Address> mBcc = new ArrayList<>();
    private String mInReplyTo;
    private String mReferences;
    private Identity mIdentity;
    /**
     * TEXT by default, so build escapes the text into a paragraph unless setMessageFormat(HTML)
     * was called.
     */
    private SimpleMessageFormat mMessageFormat = SimpleMessageFormat.TEXT;
    private String mText;
    private List<Attachment> mAttachments = new ArrayList<>();
    private String mSignature;
    private MessageReference mMessageReference;
    /**
     * Passed unchanged as isDraft to onMessageBuildSuccess.
     */
    private boolean mDraft;
    private MimeHeader.ReplyType mReplyType;
    private Account.QuoteStyle mQuoteStyle;
    private String mQuotedText;
    private QuotedTextMode mQuotedTextMode = QuotedTextMode.NONE;
    private String mQuotedHtmlContent;

    public interface Callback {
        void onMessageBuildSuccess(MimeMessage message, boolean isDraft);

        void onMessageBuildCancel();

        void onMessageBuildException(MessagingException exception);

        void onMessageBuildReturnPendingIntent(PendingIntent pendingIntent, int requestCode);
    }

    protected MessageBuilder(Context context) {
        mContext = context;
    }

    /** Builds the mail and tells the callback (on the caller's thread). */
    public void buildAsync(Callback callback) {
        // Exactly one of success or exception is reported. Only MessagingException is routed to
        // the callback; runtime exceptions reach the caller.
        try {
            callback.onMessageBuildSuccess(build(), mDraft);
        } catch (MessagingException e) {
            callback.onMessageBuildException(e);
        }
    }

    /**
     * Each call makes a fresh MimeMessage from the current field values, so it can be called again
     * after further setter calls.
     */
    protected MimeMessage build() throws MessagingException {
        MimeMessage message = new MimeMessage();
        message.addHeader("Subject", mSubject);
        // Locale.US keeps English day and month names whatever the device locale, and Z prints a
        // numeric zone offset.
        SimpleDateFormat dateFormat = new SimpleDateFormat("EEE, d MMM yyyy HH:mm:ss Z", Locale.US);
        if (mHideTimeZone) {
            // Formatting in UTC makes the offset print as +0000 instead of the device's zone.
            dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        }
        // With no sent date set, the time of building is used.
        message.addHeader("Date", dateFormat.format(mSentDate == null ? new Date() : mSentDate));
        // Without an identity the mail gets no From header.
        if (mIdentity != null) {
            message.addHeader("From", new Address(mIdentity.getEmail(), mIdentity.getName()).toEncodedString());
        }
        message.addHeader("To", Address.toEncodedString(mTo.toArray(new Address[0])));
        if (!mCc.isEmpty()) {
            message.addHeader("CC", Address.toEncodedString(mCc.toArray(new Address[0])));
        }
        if (!mBcc.isEmpty()) {
            message.addHeader("BCC", Address.toEncodedString(mBcc.toArray(new Address[0])));
        }
        // Reply_Type is written only together with In-Reply-To; String.valueOf writes "null" when
        // no reply type was set.
        if (mInReplyTo != null) {
            message.addHeader("In-Reply-To", mInReplyTo);
            message.addHeader("Reply_Type", String.valueOf(mReplyType));
        }
        if (mReferences != null) {
            message.addHeader("References", mReferences);
        }
        // HTML text is used unchanged. Plain text is escaped and its newlines become breaks inside
        // one paragraph, so "a<b\nc" becomes "<p>a&lt;b<br>c</p>". A null text in TEXT mode gives
        // "<p>null</p>".
        String html = mMessageFormat == SimpleMessageFormat.HTML ? mText : "<p>" + TextUtils.htmlEncode(String.valueOf(mText))
                .replace("\n", "<br>") + "</p>";
        message.setServerExtra(html);
        // A new boundary is generated for every build.
        MimeMultipart multipart = new MimeMultipart(BoundaryGenerator.getInstance().generateBoundary());
        // The HTML part always comes first; attachments follow in list order.
        multipart.addBodyPart(new MimeBodyPart(new TextBody(html), "text/html"));
        for (final Attachment attachment : mAttachments) {
            MimeBodyPart part = new MimeBodyPart(new UriBody(attachment), attachment.contentType);
            // The filename is put in quotes and the size is copied from the attachment as given.
            part.addHeader("Content-Disposition", "attachment; filename=\"" + attachment.name + "\"; size=" + attachment.size);
            multipart.addBodyPart(part);
        }
        message.setBody(multipart);
        return message;
    }

    /** An attachment's content, read from its URI. */
    private class UriBody implements Body {
        /**
         * Holds only the attachment; content is fetched from its URI each time the body is read.
         */
        private final Attachment mAttachment;

        UriBody(Attachment attachment) {
            mAttachment = attachment;
        }

        @Override
        public InputStream getInputStream() throws MessagingException {
            // The whole attachment is loaded into memory, and try-with-resources closes the
            // resolver's stream. A read failure becomes a MessagingException that names the
            // attachment.
            try (InputStream in = mContext.getContentResolver().openInputStream(mAttachment.uri)) {
                return new ByteArrayInputStream(IOUtils.toByteArray(in));
            } catch (IOException e) {
                throw new MessagingException("Unable to read " + mAttachment.name, e);
            }
        }

        @Override
        public void writeTo(OutputStream out) throws IOException, MessagingException {
            // Each write opens the URI again through getInputStream.
            IOUtils.copy(getInputStream(), out);
        }
    }

    public MessageBuilder setSubject(String subject) {
        mSubject = subject;
        return this;
    }

    public MessageBuilder setSentDate(Date sentDate) {
        mSentDate = sentDate;
        return this;
    }

    public MessageBuilder setHideTimeZone(boolean hideTimeZone) {
        mHideTimeZone = hideTimeZone;
        return this;
    }

    public MessageBuilder setTo(List<Address> to) {
        mTo = to;
        return this;
    }

    public MessageBuilder setCc(List<Address> cc) {
        mCc = cc;
        return this;
    }

    public MessageBuilder setBcc(List<Address> bcc) {
        mBcc = bcc;
        return this;
    }

    public MessageBuilder setInReplyTo(String inReplyTo) {
        mInReplyTo = inReplyTo;
        return this;
    }

    public MessageBuilder setReferences(String references) {
        mReferences = references;
        return this;
    }

    public MessageBuilder setRequestReadReceipt(boolean requestReadReceipt) {
        return this;
    }

    public MessageBuilder setIdentity(Identity identity) {
        mIdentity = identity;
        return this;
    }

    public MessageBuilder setMessageFormat(SimpleMessageFormat messageFormat) {
        mMessageFormat = messageFormat;
        return this;
    }

    public MessageBuilder setText(String text) {
        mText = text;
        return this;
    }

    public MessageBuilder setAttachments(List<Attachment> attachments) {
        mAttachments = attachments;
        return this;
    }

    public MessageBuilder setSignature(String signature) {
        mSignature = signature;
        return this;
    }

    public MessageBuilder setSignatureBeforeQuotedText(boolean signatureBeforeQuotedText) {
        return this;
    }

    public MessageBuilder setIdentityChanged(boolean identityChanged) {
        return this;
    }

    public MessageBuilder setSignatureChanged(boolean signatureChanged) {
        return this;
    }

    public MessageBuilder setCursorPosition(int cursorPosition) {
        return this;
    }

    public MessageBuilder setMessageReference(MessageReference messageReference) {
        mMessageReference = messageReference;
        return this;
    }

    public MessageBuilder setDraft(boolean isDraft) {
        mDraft = isDraft;
        return this;
    }

    public MessageBuilder setIsPgpInlineEnabled(boolean isPgpInlineEnabled) {
        return this;
    }

    public MessageBuilder setReplyType(MimeHeader.ReplyType replyType) {
        mReplyType = replyType;
        return this;
    }

    public MessageBuilder setQuoteStyle(Account.QuoteStyle quoteStyle) {
        mQuoteStyle = quoteStyle;
        return this;
    }

    public MessageBuilder setQuotedText(String quotedText) {
        mQuotedText = quotedText;
        return this;
    }

    public MessageBuilder setQuotedTextMode(QuotedTextMode quotedTextMode) {
        mQuotedTextMode = quotedTextMode;
        return this;
    }

    public MessageBuilder setQuotedHtmlContent(String quotedHtmlContent) {
        mQuotedHtmlContent = quotedHtmlContent;
        return this;
    }

    public MessageBuilder setReplyAfterQuote(boolean isReplyAfterQuote) {
        return this;
    }
}
