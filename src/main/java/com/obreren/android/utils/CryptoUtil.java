/*
 * Encrypts and decrypts byte arrays with AES, using a key derived from a string by SHA-256.
 * encrypt and decrypt differ only in the cipher mode they pass to doCrypto. The listed checked
 * exceptions are printed and give a null result, and each call logs the mode and the input and
 * output lengths.
 */
package com.obreren.android.utils;

import android.util.Log;

import com.github.obreren.droid_utils.logging.LogUtils;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

public class CryptoUtil {

	private static final String CRYPTO_OPTIONS = "AES/ECB/PKCS7Padding";

	public static final String TAG = CryptoUtil.class.getSimpleName();

	public static byte[] encrypt(String intoID, byte[] data) {
		return doCrypto(intoID, data, Cipher.ENCRYPT_MODE);
	}

	public static byte[] decrypt(String intoID, byte[] data) {
		return doCrypto(intoID, data, Cipher.DECRYPT_MODE);
	}

	/**
	 * If an exception occurs, the exception is caught, the stack trace
	 * dumped, and null is returned.
	 * 
	 * @param intoID
	 * @param data
	 * @param cryptoMode
	 * @return
	 */
	private static byte[] doCrypto(String intoID, byte[] data, int cryptoMode) {

		byte[] output = null;

		try {

			SecretKeySpec secretKey = null;
			Cipher cipher = Cipher.getInstance(CRYPTO_OPTIONS);

			// Equal strings always hash to the same key, so decrypt with the same string reverses
			// encrypt.
			secretKey = getSecretKeySpec(intoID);

			if (cipher != null && secretKey != null) {
				cipher.init(cryptoMode, getSecretKeySpec(intoID));
				output = cipher.doFinal(data);
			}

		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (NoSuchPaddingException e) {
			e.printStackTrace();
		} catch (InvalidKeyException e) {
			e.printStackTrace();
		} catch (BadPaddingException e) {
			e.printStackTrace();
		} catch (IllegalBlockSizeException e) {
			e.printStackTrace();
		}

		LogUtils.log(Log.DEBUG, TAG,
				"doCrypto()           cryptoMode = " + ((cryptoMode==Cipher.DECRYPT_MODE) ? "decrypt" : "encrypt"));

		LogUtils.log(Log.DEBUG, TAG,
				"doCrypto()        data[].length = " + data.length);

		// PKCS7 padding makes encryption round the length up to the next multiple of 16 bytes,
		// always adding at least one. For example, 20 bytes become 32, and 16 bytes also become
		// 32.
		LogUtils.log(Log.DEBUG, TAG,
				"doCrypto() outputBytes[].length = " + ((output != null) ? output.length : 0));

		return output;
	}

	private static SecretKeySpec getSecretKeySpec(final String intoID) {
		SecretKeySpec secretKeySpec = null;
		MessageDigest sha = null;

		try {
			sha = MessageDigest.getInstance("SHA-256");
			byte[] key = (intoID).getBytes("UTF-8");
			// SHA-256 yields 32 bytes, so the key is AES-256 whatever the length of the input
			// string.
			key = sha.digest(key);
			secretKeySpec = new SecretKeySpec(key, "AES");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} 

		return secretKeySpec;
	}
}
