/*
 * Encrypts a string with the cipher named by Conf.CRYPT_ALGORITHM, keyed by the UTF-8 bytes of
 * Conf.CRYPT_KEY, and returns the cipher bytes as one line of Base64 text, since NO_WRAP adds no
 * line breaks.
 */
package org.teltevik.churchofgod.Common;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * 로그인 값 암호화 (Conf.CRYPT_ALGORITHM, Conf.CRYPT_KEY), 결과는 폼으로 보낼 Base64 문자열
 */
public class AESEncrypt {

	public String encrypt(String text) throws Exception {
		SecretKeySpec key = new SecretKeySpec(Conf.CRYPT_KEY.getBytes("UTF-8"), Conf.CRYPT_ALGORITHM);
		Cipher cipher = Cipher.getInstance(Conf.CRYPT_ALGORITHM);
		cipher.init(Cipher.ENCRYPT_MODE, key);
		return Base64.encodeToString(cipher.doFinal(text.getBytes("UTF-8")), Base64.NO_WRAP);
	}
}
