/*
 * Stand-in for SNCDecryptor, the appliance maker's decryptor of 40-character appliance codes into
 * their serial numbers (a vendor cipher: not served, and nothing in the tree says its algorithm or
 * keys). Written from its caller (web/plugin/MideaSalePlugin.snDecode): it cannot decrypt, so the
 * serial number it gives is empty. Plain codes (22 characters, or a URL with cd=) need no decryption.
 */
package com.branoro.web.sncode.decoder;

public class SNCDecryptor {
    public DecryptionCode Decode(String code, boolean checkSum) {
        return new DecryptionCode("");
    }
}
