/*
 * Wraps a string as a body whose bytes are its UTF-8 encoding, both when streamed and when written
 * directly. A null text is stored as empty, so neither path meets a null.
 */
package com.melletix.k9.mail.internet;

import com.melletix.k9.mail.Body;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/** A text body, written as UTF-8. */
public class TextBody implements Body {
    private final String mText;

    public TextBody(String text) {
        mText = text == null ? "" : text;
    }

    public String getText() {
        return mText;
    }

    @Override
    public InputStream getInputStream() {
        // Each call builds a fresh stream, so the body can be read again from the start.
        return new ByteArrayInputStream(mText.getBytes(StandardCharsets.UTF_8));
    }

    @Override
    public void writeTo(OutputStream out) throws IOException {
        out.write(mText.getBytes(StandardCharsets.UTF_8));
    }
}
