/*
 * Adapts an ExMessage from the server into a MimeMessage. parse clears any earlier state, turns
 * the ExMessage fields into headers, and converts each recipient string into an encoded address
 * list. It then builds a multipart body: an HTML text part, then one part per attachment. The
 * ExMessage is kept for later reads. getSentDate reads its date lazily, so parse must run before
 * the sent date can come from the server.
 */
package com.melletix.k9.mail.store.exchange;

import android.text.TextUtils;

import com.melletix.k9.mail.Address;
import com.melletix.k9.mail.Body;
import com.melletix.k9.mail.BoundaryGenerator;
import com.melletix.k9.mail.Flag;
import com.melletix.k9.mail.Folder;
import com.melletix.k9.mail.MessagingException;
import com.melletix.k9.mail.internet.MimeBodyPart;
import com.melletix.k9.mail.internet.MimeMessage;
import com.melletix.k9.mail.internet.MimeMultipart;
import com.melletix.k9.mail.internet.MimeUtility;
import com.melletix.k9.mail.internet.TextBody;
import com.melletix.k9.mail.store.exchange.model.ExAttachment;
import com.melletix.k9.mail.store.exchange.model.ExMessage;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.apache.james.mime4j.codec.EncoderUtil;

/**
 * This class extends <code>MimeMessage</code> class to serve the user
 * with Exchange-specific Mime mail like objects, built from the
 * <code>ExMessage</code> returned by the server.
 */
public class ExchangeMessage extends MimeMessage {
    /**
     * Source object stored by parse; attachment building and getSentDate read from it.
     */
    private ExMessage mExMessage;
    /**
     * Cached sent date: null until getSentDate first runs, and reset by each parse.
     */
    private Date mSentDate;
    private SimpleDateFormat mDateFormat;

    ExchangeMessage(String uid, Folder folder) {
        this.mUid = uid;
        this.mFolder = folder;
        // The pattern ends in zzz for the time zone, and Locale.US keeps parsing independent of
        // the device locale.
        mDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:sszzz", Locale.US);
    }

    /**
     * Resets every parsed field first, so one instance can be parsed again. Size is the HTML
     * body's length in characters, or 0 when the body is null or empty.
     */
    public void parse(ExMessage exMessage) throws MessagingException {
        mHeader.clear();
        mFrom = null;
        mTo = null;
        mCc = null;
        mBcc = null;
        mReplyTo = null;
        mMessageId = null;
        mReferences = null;
        mInReplyTo = null;
        mSentDate = null;
        mBody = null;
        mSize = 0;
        mExMessage = exMessage;

        addHeader("Content-Type", "multipart/alternative");
        addHeader("Message-ID",  exMessage.getItemId());
        addHeader("Subject", exMessage.getSubject());
        addHeader("From", transferAddress(exMessage.getSender()));
        addHeader("To", transferAddress(exMessage.getToRecipients()));
        addHeader("CC", transferAddress(exMessage.getCcRecipients()));
        addHeader("BCC", transferAddress(exMessage.getBccRecipients()));

        if (!TextUtils.isEmpty(exMessage.getBody())) {
            mSize = exMessage.getBody().length();
        }

        BoundaryGenerator boundaryGenerator = BoundaryGenerator.getInstance();
        MimeMultipart mp = new MimeMultipart(boundaryGenerator.generateBoundary());
        // The HTML text is the first part, and attachment parts follow in server order.
        mp.addBodyPart(new MimeBodyPart(new TextBody(mExMessage.getBody()), "text/html"));
        if (mExMessage.getAttachments() != null) {
            addAttachmentsToMessage(mp);
        }

        mBody = mp;
    }

    private String transferAddress(String addressStr) {
        if (TextUtils.isEmpty(addressStr)) {
            return null;
        }

        try {
            String[] array = addressStr.split(",");
            List<Address> addressList = new ArrayList<>();
            for (String s : array) {
                if (!TextUtils.isEmpty(s) && s.contains("@")) {
                    addressList.add(new Address(s, s.split("@")[0]));
                }
            }

            return Address.toEncodedString(addressList.toArray(new Address[0]));
        } catch (Exception e) {
            return addressStr;
        }
    }

    /**
     * Each part's content is an ExAttachmentBody built from the folder's store, so mFolder must be
     * an ExchangeFolder. Inline parts take their type from the file extension and get a Content-ID
     * in angle brackets. Other parts become application/octet-stream with an attachment
     * disposition that carries the filename and size.
     */
    private void addAttachmentsToMessage(final MimeMultipart mp) throws MessagingException {
        for (ExAttachment exAttachment : mExMessage.getAttachments()) {
            Body body = new ExAttachmentBody(((ExchangeFolder) mFolder).getStore(), exAttachment);
            MimeBodyPart bp = new MimeBodyPart(body);

            String contentType;
            if (exAttachment.isInline()) {
                contentType = MimeUtility.getMimeTypeByExtension(exAttachment.getName());
            } else {
                contentType = "application/octet-stream";
            }

            String s = String.format("%s;\r\n name=\"%s\"",
                    contentType,
                    EncoderUtil.encodeIfNecessary(exAttachment.getName(), EncoderUtil.Usage.WORD_ENTITY, 7));

            bp.addHeader("Content-Type", s);
            bp.setEncoding(MimeUtility.getEncodingforType(contentType));

            if (!exAttachment.isInline()) {
                s = String.format(Locale.US, "attachment;\r\n filename=\"%s\";\r\n size=%d",
                        EncoderUtil.encodeEncodedWord(exAttachment.getName(), null),
                        exAttachment.getSize());
                bp.addHeader("Content-Disposition", s);
            } else {
                s = String.format(Locale.US, "<%s>",
                        exAttachment.getContentId());
                bp.addHeader("Content-ID", s);
            }

            bp.setServerExtra(exAttachment.getLink());
            mp.addBodyPart(bp);
        }
    }

    /**
     * Delegates straight to the superclass setFlag.
     */
    public void setFlagInternal(Flag flag, boolean set) throws MessagingException {
        super.setFlag(flag, set);
    }

    @Override
    public Date getSentDate() {
        if (mSentDate == null) {
            try {
                // A trailing Z is rewritten to +0000 so the zzz pattern reads it as a UTC offset.
                // Any exception, including no ExMessage parsed yet, falls back to the current
                // time.
                mSentDate = mDateFormat.parse(mExMessage.getDateTimeSent().replaceFirst("Z$", "+0000"));
            } catch (Exception e) {
                mSentDate = new Date();
            }
        }
        return mSentDate;
    }
}
