package com.branoro.map.sdk.rest.result;

/**
 * The mail server's configuration: a store URI without the user (e.g. exchange://host:port).
 */
public class MailConfig {
    private String config;

    @Override
    public String toString() {
        return config;
    }
}
