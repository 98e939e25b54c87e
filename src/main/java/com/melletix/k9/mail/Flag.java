/*
 * States a message can carry, which Message keeps in an EnumSet through setFlag and isSet.
 */
package com.melletix.k9.mail;

/** Flags of a message. */
public enum Flag {
    DELETED,
    SEEN,
    ANSWERED,
    FLAGGED,
    DRAFT,
    RECENT,
    FORWARDED,
    X_DESTROYED,
    X_DOWNLOADED_FULL,
    X_DOWNLOADED_PARTIAL,
    X_REMOTE_COPY_STARTED,
    X_SEND_FAILED,
    X_SEND_IN_PROGRESS
}
