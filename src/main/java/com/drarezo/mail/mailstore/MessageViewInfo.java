package com.drarezo.mail.mailstore;

import com.melletix.k9.mail.Message;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/** What the message screen shows: the message, its HTML text and its attachments (images among them). */
public class MessageViewInfo {
    public final Message message;
    public final String text;
    public final List<AttachmentViewInfo> attachments;
    public final AttachmentResolver attachmentResolver;
    public List<AttachmentViewInfo> imageAttachments;

    public MessageViewInfo(Message message, String text, List<AttachmentViewInfo> attachments, AttachmentResolver attachmentResolver) {
        this.message = message;
        this.text = text;
        this.attachments = attachments;
        this.attachmentResolver = attachmentResolver;
    }

    /** The message as the LocalStore keeps it. */
    public static MessageViewInfo create(LocalMessage message) {
        List<AttachmentViewInfo> attachments = new ArrayList<>();
        for (LocalPart part : message.getAttachments()) {
            attachments.add(new AttachmentViewInfo(part));
        }
        return new MessageViewInfo(message, message.getHtml(), attachments, new AttachmentResolver());
    }

    /** Picks the image attachments out of the attachments. */
    public void classifyAttachment() {
        imageAttachments = new ArrayList<>();
        for (AttachmentViewInfo attachment : attachments) {
            if (attachment.mimeType != null && attachment.mimeType.toLowerCase(Locale.US).startsWith("image/")) {
                imageAttachments.add(attachment);
            }
        }
    }
}
