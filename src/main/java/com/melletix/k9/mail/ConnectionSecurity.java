package com.melletix.k9.mail;

/** How a store connects: plain, or over TLS. */
public enum ConnectionSecurity {
    NONE,
    SSL_TLS_REQUIRED
}
