/*
 * Encrypts a string's UTF-8 bytes with AES in ECB mode with PKCS5 padding and returns the
 * ciphertext as unwrapped Base64.
 */
package com.bradatro.eforp.utils;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * 密码加密：AES/ECB/PKCS5Padding，结果 Base64（服务器用同一密钥解密）
 */
public class AES {

	/**
	 * Its UTF-8 bytes are the key itself, so their count must be 16, 24 or 32, or init throws.
	 */
	private static final String KEY = "eforp@bradatro16";

	public static String Encrypt(String src) throws Exception {
		Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
		cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(KEY.getBytes("UTF-8"), "AES"));
		return Base64.encodeToString(cipher.doFinal(src.getBytes("UTF-8")), Base64.NO_WRAP);
	}
}
