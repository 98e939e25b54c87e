package com.branoro.common.sdk.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Base64;

import com.branoro.commonui.CommonApplication;

import java.nio.charset.Charset;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.Mac;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encryption helpers on javax.crypto. Results are Base64 (no line breaks) over UTF-8 text.
 */
public class AlgorithmUtil {
    private static final Charset UTF_8 = Charset.forName("UTF-8");

    /**
     * DES with a shared key, for passwords sent to the MAM server (which holds the same key, the
     * app key): DES/ECB/PKCS5Padding, the key being the first 8 UTF-8 bytes of the given key
     * (zero-padded when shorter).
     */
    public static class MD5 {
        /** The MD5 digest of the UTF-8 text, as 32 lower-case hex digits. */
        public static String getMd5(String text) {
            try {
                byte[] digest = java.security.MessageDigest.getInstance("MD5").digest(text.getBytes(UTF_8));
                StringBuilder sb = new StringBuilder();
                for (byte b : digest) {
                    sb.append(String.format("%02x", b & 0xff));
                }
                return sb.toString();
            } catch (java.security.NoSuchAlgorithmException e) {
                throw new IllegalStateException(e);
            }
        }

        public static String toMD5(String text) {
            return getMd5(text);
        }
    }

    public static class DES {

        public static String encryptString(String key, String text) {
            try {
                Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
                cipher.init(Cipher.ENCRYPT_MODE, secretKey(key));
                return Base64.encodeToString(cipher.doFinal(text.getBytes(UTF_8)), Base64.NO_WRAP);
            } catch (Exception e) {
                throw new IllegalStateException("DES encryption failed", e);
            }
        }

        /** DES/CBC with the IV given; Base64 (with line breaks) of the cipher text. */
        public static String encryptString(String key, byte[] iv, String text) {
            try {
                Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
                cipher.init(Cipher.ENCRYPT_MODE, secretKey(key), new javax.crypto.spec.IvParameterSpec(iv));
                return Base64.encodeToString(cipher.doFinal(text.getBytes(UTF_8)), Base64.DEFAULT);
            } catch (Exception e) {
                throw new IllegalStateException("DES encryption failed", e);
            }
        }

        private static SecretKey secretKey(String key) throws Exception {
            byte[] bytes = Arrays.copyOf((key == null ? "" : key).getBytes(UTF_8), 8);
            return SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(bytes));
        }
    }

    /**
     * Local encryption of values kept on the device (the saved password): AES/CBC/PKCS5Padding
     * with a random key made once per installation and kept in the app's private preferences.
     * The output is Base64 of the 16-byte IV followed by the cipher text. The IV is drawn from the
     * value (HMAC-SHA256 under the same key), so one value gives one text on an installation, as
     * the callers that compare cipher texts expect.
     */
    public static class MdCipher {
        private static final String PREFS = "md_cipher";
        private static final String KEY = "key";
        private static SecretKey memoryKey;

        public static String encryptString(String text) {
            if (text == null) {
                return "";
            }
            try {
                Mac mac = Mac.getInstance("HmacSHA256");
                mac.init(key());
                byte[] iv = Arrays.copyOf(mac.doFinal(text.getBytes(UTF_8)), 16);
                Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
                cipher.init(Cipher.ENCRYPT_MODE, key(), new IvParameterSpec(iv));
                byte[] body = cipher.doFinal(text.getBytes(UTF_8));
                byte[] out = new byte[iv.length + body.length];
                System.arraycopy(iv, 0, out, 0, iv.length);
                System.arraycopy(body, 0, out, iv.length, body.length);
                return Base64.encodeToString(out, Base64.NO_WRAP);
            } catch (Exception e) {
                throw new IllegalStateException("encryption failed", e);
            }
        }

        /**
         * Returns "" for an empty value or one that does not decrypt with this installation's key.
         */
        public static String decryptString(String text) {
            if (TextUtils.isEmpty(text)) {
                return "";
            }
            try {
                byte[] in = Base64.decode(text, Base64.NO_WRAP);
                if (in.length <= 16) {
                    return "";
                }
                Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
                cipher.init(Cipher.DECRYPT_MODE, key(), new IvParameterSpec(in, 0, 16));
                return new String(cipher.doFinal(in, 16, in.length - 16), UTF_8);
            } catch (Exception e) {
                return "";
            }
        }

        private static synchronized SecretKey key() throws Exception {
            Context context = CommonApplication.getApp();
            if (context == null) {
                if (memoryKey == null) {
                    memoryKey = newKey();
                }
                return memoryKey;
            }
            SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
            String stored = prefs.getString(KEY, null);
            if (stored != null) {
                return new SecretKeySpec(Base64.decode(stored, Base64.NO_WRAP), "AES");
            }
            SecretKey key = newKey();
            prefs.edit().putString(KEY, Base64.encodeToString(key.getEncoded(), Base64.NO_WRAP)).apply();
            return key;
        }

        private static SecretKey newKey() throws Exception {
            KeyGenerator generator = KeyGenerator.getInstance("AES");
            generator.init(128);
            return generator.generateKey();
        }
    }
}
