/*
 * Encrypts and decrypts strings with DES in CBC mode with PKCS5 padding, carrying ciphertext as
 * uppercase hex. Both directions build the key from the key string's bytes and use the same fixed
 * eight-byte IV, so decrypt reverses encrypt only with the same key. Null input yields null, and
 * on any failure the input comes back unchanged.
 */
package com.valrador.camera3d.manager.thrift;

import java.util.Locale;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class DesUtil {
	public static final String CIPHER_TRANSFORMATION = "DES/CBC/PKCS5Padding";

	private static String toHexString(byte[] source) {
		StringBuilder sb = new StringBuilder();

		// Each byte is masked to 0-255 and padded to two digits, so byte -1 gives "FF" and 10
		// gives "0A".
		for (int i = 0; source != null && i < source.length; i++) {
			String tmp = Integer.toHexString(0xff & source[i]);
			if (tmp.length() == 1)
				sb.append('0');
			sb.append(tmp);
		}

		return sb.toString().toUpperCase(Locale.CHINA);
	}

	public static byte[] hexToBytes(String hexString) {
		if (hexString == null || hexString.equals(""))
			return null;
		hexString = hexString.toUpperCase();
		// An odd trailing character is ignored: "0A1" yields the single byte 0x0A.
		int length = hexString.length() / 2;
		char[] hexChars = hexString.toCharArray();
		byte[] d = new byte[length];
		for (int i = 0; i < length; i++) {
			int pos = i * 2;
			d[i] = (byte) (charToByte(hexChars[pos]) << 4 | charToByte(hexChars[pos + 1]));
		}
		return d;
	}

	private static byte charToByte(char c) {
		// indexOf gives -1 for anything outside 0-9 and A-F, which is why hexToBytes upper-cases
		// its input first.
		return (byte) "0123456789ABCDEF".indexOf(c);
	}

	public static String encrypt(String key, String plainString) {
		if (plainString == null)
			return null;

		try {
			// DESKeySpec takes the first eight bytes and throws for a shorter key, which lands in
			// the catch and returns the plaintext.
			DESKeySpec dks = new DESKeySpec(key.getBytes());
			SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
			SecretKey securekey = keyFactory.generateSecret(dks);

			IvParameterSpec iv = new IvParameterSpec("12345678".getBytes());

			Cipher cipher = Cipher.getInstance(CIPHER_TRANSFORMATION);
			cipher.init(Cipher.ENCRYPT_MODE, securekey, iv);

			// Padding rounds up to whole 8-byte blocks: 5 plaintext bytes give 8 cipher bytes (16
			// hex chars), and 8 give 16 (32 hex chars).
			String encryptedString = toHexString(cipher.doFinal(plainString.getBytes()));

			return encryptedString;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return plainString;
	}

	public static String decrypt(String key, String encrpytedString) {
		if (encrpytedString == null)
			return null;

		try {
			DESKeySpec dks = new DESKeySpec(key.getBytes());
			SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
			SecretKey securekey = keyFactory.generateSecret(dks);

			IvParameterSpec iv = new IvParameterSpec("12345678".getBytes());

			Cipher cipher = Cipher.getInstance(CIPHER_TRANSFORMATION);
			cipher.init(Cipher.DECRYPT_MODE, securekey, iv);

			byte[] decryptedBytes = cipher.doFinal(hexToBytes(encrpytedString));
			String decryptedString = new String(decryptedBytes);

			return decryptedString;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return encrpytedString;
	}
}
