package com.branoro.web.finace.utils;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.Key;
import java.security.KeyFactory;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

/**
 * RSA with a public key (Base64 X.509 form) and PKCS#1 padding: text in, Base64 out, and back.
 */
public class RSACoderUtil {

    public static String encryptByPublicKey(String publicKey, String data) throws Exception {
        byte[] out = cipher(Cipher.ENCRYPT_MODE, publicKey).doFinal(data.getBytes(StandardCharsets.UTF_8));
        return Base64.encodeToString(out, Base64.NO_WRAP);
    }

    /** The text the private key's holder encrypted (signed) into data. */
    public static String decryptByPublicKey(String publicKey, String data) throws Exception {
        byte[] out = cipher(Cipher.DECRYPT_MODE, publicKey).doFinal(Base64.decode(data, Base64.DEFAULT));
        return new String(out, StandardCharsets.UTF_8);
    }

    private static Cipher cipher(int mode, String publicKey) throws Exception {
        Key key = KeyFactory.getInstance("RSA")
                .generatePublic(new X509EncodedKeySpec(Base64.decode(publicKey, Base64.DEFAULT)));
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(mode, key);
        return cipher;
    }
}
