/*
 * Gives callers string-in, string-out encryption and decryption that return null instead of
 * throwing. The overloads without an IV build a new AESCoderCBC1 from the key on each call. The
 * overloads taking an IV pass key, IV and text straight to static methods of AESCoderCBC2.
 */
package com.branoro.web.finace.utils;

import com.branoro.web.finace.AESCoderCBC1;
import com.branoro.web.finace.AESCoderCBC2;

public class AESCoderUtil {
	/**
	 * AES加密
	 * @param strKey
	 * @param ciphertextStr 待加密文本
	 * @return 出错时返回null
	 */
	public static String encrypt(String strKey, String ciphertextStr) {
		String text=null;
		try {
			AESCoderCBC1 aesCoder = new AESCoderCBC1(strKey);
			text=aesCoder.encrypt(ciphertextStr);
		} catch (Exception e) {
			// Any exception, whether from building the coder or from encrypting, is only printed,
			// so text stays null and the caller gets the documented null result.
			e.printStackTrace();
		}
		return text;
	}
	public static String decrypt(String strKey, String ciphertextStr) {
		String text=null;
		try {
			AESCoderCBC1 aesCoder = new AESCoderCBC1(strKey);
			text=aesCoder.decrypt(ciphertextStr);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return text;
	}
	
	/**
	 * AES加密
	 * @param strKey
	 * @param IV 偏移向量
	 * @param ciphertextStr 待加密文本
	 * @return 出错时返回null
	 */
	public static String encrypt(String strKey,String IV, String ciphertextStr) {
		String text=null;
		try {
			text = AESCoderCBC2.encrypt(strKey, IV, ciphertextStr);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return text;
	}
	public static String decrypt(String strKey,String IV, String ciphertextStr) {
		String text=null;
		try {
            text = AESCoderCBC2.decrypt(strKey, IV, ciphertextStr);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return text;
	}
}
