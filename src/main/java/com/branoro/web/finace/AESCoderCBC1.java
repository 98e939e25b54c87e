package com.branoro.web.finace;

/**
 * AES in CBC mode with one secret: the key is its own IV (see AESCoderCBC2).
 */
public class AESCoderCBC1 {
    private final String key;

    public AESCoderCBC1(String key) {
        this.key = key;
    }

    public String encrypt(String text) throws Exception {
        return AESCoderCBC2.encrypt(key, key, text);
    }

    public String decrypt(String cipherText) throws Exception {
        return AESCoderCBC2.decrypt(key, key, cipherText);
    }
}
