package com.branoro.web.sncode.decoder;

/**
 * A decrypted appliance code: its SN.
 */
public class DecryptionCode {
    private final String value;

    public DecryptionCode(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
