package com.drarezo.mail;

import io.reactivex.Observable;

/**
 * What the app hands to the mail module (MailSDK.init): the current user's mail login and the
 * mail server's configuration (a store URI without the user, e.g. exchange://host:port).
 */
public interface Config {
    String getUsername();

    String getEmail();

    String getPassword();

    Observable<String> config();

    void reportException(Throwable e);
}
