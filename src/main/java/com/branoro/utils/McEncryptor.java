package com.branoro.utils;

import com.branoro.common.sdk.util.AlgorithmUtil;
import com.branoro.map.sdk.MapSDK;

/**
 * Encrypts data handed to trusted foreign apps, with the same DES scheme and key (the base app
 * key) the login uses for the password.
 */
public class McEncryptor {

    public static String encrypt(String plain) {
        return AlgorithmUtil.DES.encryptString(MapSDK.getBaseAppKey(), plain);
    }
}
