/*
 * Serializes a list of parts as a multipart body. For each part in the order added, writeTo emits
 * an opening boundary line, a Content-Type line taken from the part, a blank line, the part's body
 * and a CRLF. It then writes the closing boundary. getInputStream runs the same writer into memory
 * and wraps the bytes, so both ways of reading give the same output.
 */
package com.melletix.k9.mail.internet;

import com.melletix.k9.mail.Body;
import com.melletix.k9.mail.MessagingException;
import com.melletix.k9.mail.Part;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/** A multipart body: its parts between boundary lines. */
public class MimeMultipart implements Body {
    private final String mBoundary;
    private final List<Part> mParts = new ArrayList<>();

    public MimeMultipart(String boundary) {
        mBoundary = boundary;
    }

    public void addBodyPart(Part part) {
        mParts.add(part);
    }

    /**
     * The list itself is returned, so parts added through it are written as well.
     */
    public List<Part> getBodyParts() {
        return mParts;
    }

    @Override
    public InputStream getInputStream() throws MessagingException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            writeTo(out);
        } catch (IOException e) {
            throw new MessagingException("Unable to write multipart", e);
        }
        return new ByteArrayInputStream(out.toByteArray());
    }

    @Override
    public void writeTo(OutputStream out) throws IOException, MessagingException {
        for (Part part : mParts) {
            // Only Content-Type is written for each part. Boundary "b" and type "text/plain" give
            // "--b\r\nContent-Type: text/plain\r\n\r\n".
            out.write(("--" + mBoundary + "\r\nContent-Type: " + part.getContentType() + "\r\n\r\n").getBytes(StandardCharsets.UTF_8));
            // A part without a body still gets its header block and its trailing CRLF.
            if (part.getBody() != null) {
                part.getBody().writeTo(out);
            }
            out.write("\r\n".getBytes(StandardCharsets.UTF_8));
        }
        // The closing delimiter has "--" on both sides of the boundary; with no parts, this line
        // is all that is written.
        out.write(("--" + mBoundary + "--\r\n").getBytes(StandardCharsets.UTF_8));
    }
}
