package com.drarezo.mail.message;

/** The format of a composed text. */
public enum SimpleMessageFormat {
    TEXT,
    HTML
}
