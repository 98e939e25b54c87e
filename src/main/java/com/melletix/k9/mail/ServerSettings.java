/*
 * An immutable description of one mail server login: its type, host, port, connection security,
 * authentication type, credentials and client certificate alias, all held in public final fields
 * set once.
 */
package com.melletix.k9.mail;

/** A mail server and the login on it. */
public class ServerSettings {
    public enum Type {
        POP3,
        SMTP,
        EXCHANGE
    }

    public final Type type;
    public final String host;
    public final int port;
    public final ConnectionSecurity connectionSecurity;
    public final String authenticationType;
    public final String username;
    public final String password;
    public final String clientCertificateAlias;

    /**
     * Stores each argument as given, without checks, so any reference field may be null and the
     * port is not range-checked.
     */
    public ServerSettings(Type type, String host, int port, ConnectionSecurity connectionSecurity,
                          String authenticationType, String username, String password, String clientCertificateAlias) {
        this.type = type;
        this.host = host;
        this.port = port;
        this.connectionSecurity = connectionSecurity;
        this.authenticationType = authenticationType;
        this.username = username;
        this.password = password;
        this.clientCertificateAlias = clientCertificateAlias;
    }
}
