/*
 * Encrypts and decrypts strings with AES, building a fresh cipher from the caller's key and IV on
 * each call; decrypt undoes encrypt given the same pair.
 */
package com.branoro.web.finace;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES in CBC mode with PKCS#5 padding, key and IV given by the caller (their UTF-8 bytes): the cipher text is Base64.
 */
public class AESCoderCBC2 {

    public static String encrypt(String key, String iv, String text) throws Exception {
        byte[] out = cipher(Cipher.ENCRYPT_MODE, key, iv).doFinal(text.getBytes(StandardCharsets.UTF_8));
        // NO_WRAP keeps the Base64 output on one line.
        return Base64.encodeToString(out, Base64.NO_WRAP);
    }

    public static String decrypt(String key, String iv, String cipherText) throws Exception {
        byte[] out = cipher(Cipher.DECRYPT_MODE, key, iv).doFinal(Base64.decode(cipherText, Base64.DEFAULT));
        return new String(out, StandardCharsets.UTF_8);
    }

    static Cipher cipher(int mode, String key, String iv) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        // The UTF-8 bytes of key must number 16, 24 or 32 and those of iv 16, otherwise init
        // throws.
        cipher.init(mode, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"),
                new IvParameterSpec(iv.getBytes(StandardCharsets.UTF_8)));
        return cipher;
    }
}
