/*
 * Normalises line ends to CRLF byte by byte, remembering the previous byte in lastChar.
 */
package com.melletix.k9.mail.filter;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/** Writes every line end (LF, CR or CRLF) as CRLF. */
public class EOLConvertingOutputStream extends FilterOutputStream {
    private int lastChar;
    private boolean flushedLf;

    public EOLConvertingOutputStream(OutputStream out) {
        super(out);
    }

    @Override
    public void write(int oneByte) throws IOException {
        if (flushedLf) {
            flushedLf = false;
            if (oneByte == '\n') {
                return;
            }
        }
        // A bare LF gets a CR written before it, and after a CR any byte other than LF gets the
        // missing LF first, so a\rb comes out as a\r\nb.
        if (oneByte == '\n' && lastChar != '\r') {
            super.write('\r');
        } else if (oneByte != '\n' && lastChar == '\r') {
            super.write('\n');
        }
        super.write(oneByte);
        lastChar = oneByte;
    }

    @Override
    public void flush() throws IOException {
        if (lastChar == '\r') {
            super.write('\n');
            lastChar = '\n';
            // Because that LF is already written, an LF arriving right after the flush is dropped,
            // not doubled.
            flushedLf = true;
        }
        super.flush();
    }
}
