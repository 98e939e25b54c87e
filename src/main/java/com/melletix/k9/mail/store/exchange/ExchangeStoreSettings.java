/*
 * Server settings for the Exchange store. The constructor passes its arguments to ServerSettings
 * unchanged and fixes the type to EXCHANGE, so every instance reports that type.
 */
package com.melletix.k9.mail.store.exchange;

import com.melletix.k9.mail.ConnectionSecurity;
import com.melletix.k9.mail.ServerSettings;

/** The server settings decoded from an Exchange store URI. */
public class ExchangeStoreSettings extends ServerSettings {
    public ExchangeStoreSettings(String host, int port, ConnectionSecurity connectionSecurity, String authenticationType,
                                 String username, String password, String clientCertificateAlias) {
        super(Type.EXCHANGE, host, port, connectionSecurity, authenticationType, username, password, clientCertificateAlias);
    }
}
