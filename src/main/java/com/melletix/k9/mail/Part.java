/*
 * The common view of a MIME part: its headers, a replaceable body, content type, disposition, MIME
 * type and a free server-extra string.
 */
package com.melletix.k9.mail;

/** A MIME part: headers and a body. */
public interface Part {
    void addHeader(String name, String value);

    String[] getHeader(String name);

    Body getBody();

    void setBody(Body body);

    String getContentType();

    String getDisposition();

    String getMimeType();

    String getServerExtra();

    void setServerExtra(String serverExtra);
}
