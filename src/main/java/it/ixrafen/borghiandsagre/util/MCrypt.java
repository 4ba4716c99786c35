/*
 * Round trip for short texts: encrypt turns UTF-8 text into cipher bytes, the caller stores them
 * as lowercase hex, and decrypt parses that hex back and returns the plain bytes, which the caller
 * decodes as UTF-8.
 */
package it.ixrafen.borghiandsagre.util;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES/CBC/PKCS5Padding with a fixed key and IV, used for the user kept in the preferences.
 * encrypt gives the cipher bytes (stored as hex with bytesToHex); decrypt takes that hex back.
 */
public class MCrypt {

	private static final String IV = "bs2sagre0borghi1";
	private static final String CHIAVE = "borghisagreshop7";

	private IvParameterSpec ivSpec = new IvParameterSpec(IV.getBytes());
	private SecretKeySpec keySpec = new SecretKeySpec(CHIAVE.getBytes(), "AES");

	public byte[] encrypt(String text) throws Exception {
		// A new Cipher on each call, because a Cipher holds state between init and doFinal.
		Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
		cipher.init(Cipher.ENCRYPT_MODE, keySpec, ivSpec);
		// PKCS5 padding rounds up to the next 16-byte block: 5 bytes give 16 and 16 bytes give 32,
		// so the hex is 32 or 64 characters long.
		return cipher.doFinal(text.getBytes("UTF-8"));
	}

	public byte[] decrypt(String code) throws Exception {
		Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
		cipher.init(Cipher.DECRYPT_MODE, keySpec, ivSpec);
		return cipher.doFinal(hexToBytes(code));
	}

	public static String bytesToHex(byte[] data) {
		StringBuilder sb = new StringBuilder();
		for (byte b : data) {
			// & 0xff stops sign extension: byte -1 becomes 255 and prints as ff, not ffffffff.
			sb.append(String.format("%02x", b & 0xff));
		}
		return sb.toString();
	}

	private static byte[] hexToBytes(String str) {
		// Two characters per byte; an odd trailing character is ignored.
		byte[] buffer = new byte[str.length() / 2];
		for (int i = 0; i < buffer.length; i++) {
			// Upper and lower case hex digits both parse; ff gives 255, which the cast turns back
			// into byte -1.
			buffer[i] = (byte) Integer.parseInt(str.substring(i * 2, i * 2 + 2), 16);
		}
		return buffer;
	}
}
