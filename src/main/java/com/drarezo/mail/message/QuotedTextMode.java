package com.drarezo.mail.message;

/** Whether a reply shows the quoted message. */
public enum QuotedTextMode {
    NONE,
    SHOW,
    HIDE
}
