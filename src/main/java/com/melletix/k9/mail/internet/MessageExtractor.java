package com.melletix.k9.mail.internet;

import com.melletix.k9.mail.Body;
import com.melletix.k9.mail.Part;

import java.util.List;
import java.util.Locale;

/** Sorts a message's leaf parts into viewable text and attachments. */
public class MessageExtractor {
    /**
     * Walks the multipart tree of part: text parts that are not attachments go to
     * outputViewableParts (when given), all others to outputNonViewableParts.
     */
    public static void findViewablesAndAttachments(Part part, List<Part> outputViewableParts, List<Part> outputNonViewableParts) {
        Body body = part.getBody();
        if (body instanceof MimeMultipart) {
            for (Part child : ((MimeMultipart) body).getBodyParts()) {
                findViewablesAndAttachments(child, outputViewableParts, outputNonViewableParts);
            }
            return;
        }
        String mimeType = String.valueOf(part.getMimeType()).toLowerCase(Locale.US);
        String disposition = part.getDisposition();
        boolean attachment = disposition != null && disposition.trim().toLowerCase(Locale.US).startsWith("attachment");
        if (!attachment && (mimeType.equals("text/html") || mimeType.equals("text/plain"))) {
            if (outputViewableParts != null) {
                outputViewableParts.add(part);
            }
        } else if (outputNonViewableParts != null) {
            outputNonViewableParts.add(part);
        }
    }
}
