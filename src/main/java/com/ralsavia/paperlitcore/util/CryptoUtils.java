/*
 * Encrypts and decrypts strings with AES using a key derived from a device-specific string, taken
 * either from the device build properties or from a device id stored by DeviceIdManager.
 * Encryption turns the text into Base64, encrypts that, and turns the ciphertext into Base64
 * bytes; decryption undoes these steps in reverse. Data must be decrypted with the same key source
 * that encrypted it, and every failure returns null instead of throwing.
 */
package com.ralsavia.paperlitcore.util;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.firebase.client.utilities.Base64;
import com.ralsavia.paperlitcore.manager.DeviceIdManager;
import com.ralsavia.reader.support.RalsaviaUtilities;

import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

public class CryptoUtils {

    /**
     * 1st API level version: it will encrypt data using a key derived from the device build
     * properties.
     */
    public static byte[] encrypt(String text) {
		// The key is derived again on every call from BRAND, BOARD, DEVICE and MODEL, so it
		// changes if any of those build values change.
		return encryptWithKey(text, deriveKey(getDeviceIdentifier()));
    }

    /**
     * 1st API level version, opposite of {@link #encrypt(String)}.
     */
    public static String decrypt(byte[] text) {
		return decryptWithKey(text, deriveKey(getDeviceIdentifier()));
    }

    /**
     * 2nd API level version: it will encrypt data using a key derived from the stored device id.
     */
    public static byte[] encrypt(Context context, String text) {
        // The key follows the stored device id, so a different stored id gives a different key.
        String deviceId = DeviceIdManager.getInstance().getStoredDeviceId(context);
        return encryptWithKey(text, deriveKey(deviceId));
    }

	private static byte[] encryptWithKey(String text, SecretKey key) {
		byte[] encryptedMessageByte = null;
		try {
			// Base64 encode: bytes -> string
			String base64String = Base64.encodeBytes(text.getBytes(), 0);
			Cipher cipher = Cipher.getInstance("AES");
			cipher.init(Cipher.ENCRYPT_MODE, key);
			// Encrypt
			byte[] encryptedByteMessage = cipher.doFinal(base64String.getBytes());
			// Prepare encrypted bytes string: byte[] -> base64 string -> byte[]
			String encryptedBase64StringMessage = Base64.encodeBytes(encryptedByteMessage, 0);
			// The result is the Base64 text of the ciphertext, as bytes, so it can be stored as a
			// string.
			encryptedMessageByte = encryptedBase64StringMessage.getBytes();
		} catch (Exception e) {
			com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
		}
		return encryptedMessageByte;
	}

    /**
     * 2nd API level version, opposite of {@link #encrypt(android.content.Context, String)}.
     */
    public static String decrypt(Context context, byte[] text) {
        String deviceId = DeviceIdManager.getInstance().getStoredDeviceId(context);
        return decryptWithKey(text, deriveKey(deviceId));
    }

	private static String decryptWithKey(byte[] encryptedMessage, SecretKey key) {
		String decryptedBase64Message = null;
		try {
			Cipher cipher = Cipher.getInstance("AES");
			cipher.init(Cipher.DECRYPT_MODE, key);

			// Encrypted bytes -> Base64 string (encoded within string) -> Bytes (base64)
			String encryptedBase64EncodedMessage = new String(encryptedMessage);
			byte[] base64EncodedMessage = Base64.decode(encryptedBase64EncodedMessage, 0);

			// Base64 string decryption: Encoded Bytes (base64) -> Bytes
			byte[] decryptedMessage = cipher.doFinal(base64EncodedMessage);

			// Base64 string decode: Bytes (base64) -> string
			String decoderMessage = new String(decryptedMessage);
			// The decrypted bytes are themselves Base64 text, and this second decode turns them
			// back into the original string.
			byte[] decodedMessage = Base64.decode(decoderMessage, 0);
			decryptedBase64Message = new String(decodedMessage);
		} catch (Exception e) {
			// A wrong key, damaged input or bad Base64 ends up here, and the method returns null.
			Log.e("Encript", "AES decryption error: " + e.getMessage());
		}
		return decryptedBase64Message;
	}

    /**
     * The key is re-generated every time it is needed.
     *
     * @return a secret key to help encrypting and decrypting
     */
    private static SecretKey deriveKey(String deviceId) {
        byte[] salt = RalsaviaUtilities.getKeyBytes();
        // Arrays.toString turns the salt bytes into their bracketed decimal text, which is added
        // to the device id before hashing.
        byte[] keyStart = RalsaviaUtilities.md5Hash(deviceId + Arrays.toString(salt)).getBytes();
        // Only the first 16 bytes of the hash string are used, giving a 128-bit AES key, so the
        // string must be at least 16 bytes long.
        return new SecretKeySpec(keyStart, 0, 16, "AES");
    }

    /**
     * @return an identifier of the current user terminal
     */
    private static String getDeviceIdentifier() {
        String BOARD = Build.BOARD; //The name of the underlying board, like "goldfish".
        String BRAND = Build.BRAND; //The brand (e.g., carrier) the software is customized for, if any.
        return BRAND + BOARD + Build.DEVICE + Build.MODEL;
    }
}
