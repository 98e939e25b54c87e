package com.melletix.k9.midea;

/**
 * Events of the mail screens on the app's EventBus.
 */
public class MailEvent {
    /** Chips were added to a recipient field (RecipientMvpView.addRecipients). */
    public static class ChipAddedEvent {
    }
}
