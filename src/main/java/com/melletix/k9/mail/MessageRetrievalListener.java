package com.melletix.k9.mail;

/** Told about each message of a list or fetch. */
public interface MessageRetrievalListener<T extends Message> {
    void messageStarted(String uid, int number, int ofTotal);

    void messageFinished(T message, int number, int ofTotal);
}
