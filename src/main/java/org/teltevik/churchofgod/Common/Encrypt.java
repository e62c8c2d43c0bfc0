/*
 * Turns bytes into lowercase hex text after XORing each byte with a key byte that depends on its
 * position, and reverses this back to a UTF-8 string.
 */
package org.teltevik.churchofgod.Common;

import java.io.UnsupportedEncodingException;

/**
 * DB 값 암호화 (key 로 XOR 한 바이트를 16진 문자열로 저장)
 */
public class Encrypt {

	private static final String HEX = "0123456789abcdef";

	/**
	 * 바이트를 key 로 암호화하여 varchar 컬럼에 넣을 수 있는 문자열로 돌려준다.
	 */
	public String Encrypt(byte[] data, int key) {
		StringBuilder sb = new StringBuilder(data.length * 2);
		for (int i = 0; i < data.length; i++) {
			int b = (data[i] ^ keyByte(key, i)) & 0xff;
			sb.append(HEX.charAt(b >> 4)).append(HEX.charAt(b & 0x0f));
		}
		return sb.toString();
	}

	/**
	 * Encrypt 가 만든 문자열의 바이트를 같은 key 로 복호화한다.
	 */
	public String Decrypt(byte[] data, int key) {
		// Each plain byte takes two hex characters, so an odd trailing character is dropped.
		byte[] plain = new byte[data.length / 2];
		for (int i = 0; i < plain.length; i++) {
			int b = (HEX.indexOf(data[i * 2]) << 4) | HEX.indexOf(data[i * 2 + 1]);
			plain[i] = (byte) (b ^ keyByte(key, i));
		}
		try {
			return new String(plain, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return new String(plain);
		}
	}

	// key 의 네 바이트를 위치에 따라 돌려 쓴다.
	private static int keyByte(int key, int index) {
		// Callers use only the low eight bits. With key 0x11223344, index 0 gives 0x44 and index 1
		// gives 0x112233 + 1, low byte 0x34.
		return (key >>> ((index % 4) * 8)) + index;
	}
}
