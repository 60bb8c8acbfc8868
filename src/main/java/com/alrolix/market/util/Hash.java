/*
 * Turns bytes, or a string's bytes in the platform default charset, into a lowercase hex digest
 * using the MessageDigest algorithm the caller names.
 */
package com.alrolix.market.util;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/** Hex digests, as ApkInspector hashes signer keys. */
public class Hash {

	public static String getHash(byte[] data, String algo) throws NoSuchAlgorithmException {
		StringBuilder sb = new StringBuilder();
		for (byte b : MessageDigest.getInstance(algo).digest(data)) {
			// %02x gives two digits per byte, so a 16-byte digest becomes 32 characters.
			sb.append(String.format("%02x", b));
		}
		return sb.toString();
	}

	public static String getHash(String data, String algo) throws NoSuchAlgorithmException {
		return getHash(data.getBytes(), algo);
	}
}
