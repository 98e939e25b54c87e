/*
 * A checked exception for store and transport failures, which can be marked as permanent.
 */
package com.melletix.k9.mail;

/** A failure of a mail store or transport operation. */
public class MessagingException extends Exception {
    /**
     * False unless set by the three-argument constructor or by setPermanentFailure; the
     * two-argument constructors leave it false.
     */
    private boolean permanentFailure;

    public MessagingException(String message) {
        super(message);
    }

    public MessagingException(String message, Throwable cause) {
        super(message, cause);
    }

    public MessagingException(String message, boolean permanentFailure, Throwable cause) {
        super(message, cause);
        this.permanentFailure = permanentFailure;
    }

    public boolean isPermanentFailure() {
        return permanentFailure;
    }

    public void setPermanentFailure(boolean permanentFailure) {
        this.permanentFailure = permanentFailure;
    }
}
