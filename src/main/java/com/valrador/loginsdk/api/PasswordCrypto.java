package com.valrador.loginsdk.api;

import org.apache.commons.codec.digest.DigestUtils;

/**
 * Stand-in for the login server's password encoding (the real algorithm is a server contract that
 * is not known here): a deterministic one-way MD5 hex digest, so the same password always gives
 * the same text and the server only compares.
 */
public class PasswordCrypto {

	public static String encrypt(String password) {
		// null stays null rather than being hashed.
		if (password == null) {
			return null;
		}
		// The same password always gives the same 32-character lowercase hex text, hashed from its
		// UTF-8 bytes.
		return DigestUtils.md5Hex(password);
	}
}
