package com.galvinia.flagbageasy.master.utils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class CryptoHelper {

	/**
	 * The lower-case hex MD5 of the text, as the server keeps passwords.
	 */
	public static String md5(String _text) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(_text.getBytes(StandardCharsets.UTF_8));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				sb.append(String.format("%02x", b));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
}
