package com.bravolix.utils;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Triple DES with the app's key: the token that the back end decrypts.
 */
public class DES3Utils {

	/** 24 bytes, the key the back end decrypts the token with. */
	public static final String SECRET_KEY = "bravolix0parking0token24";

	/**
	 * Encrypts the text (UTF-8) with DESede/ECB/PKCS5Padding and returns it as Base64 without line
	 * breaks.
	 */
	public static String DESEncryption(String plain) {
		try {
			Cipher cipher = Cipher.getInstance("DESede/ECB/PKCS5Padding");
			cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(SECRET_KEY.getBytes("UTF-8"), "DESede"));
			return Base64.encodeToString(cipher.doFinal(plain.getBytes("UTF-8")), Base64.NO_WRAP);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
