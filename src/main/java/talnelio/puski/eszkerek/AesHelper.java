/*
 * Encrypts and decrypts strings with AES in CBC mode with PKCS5 padding, carrying text as UTF-8
 * and ciphertext as Base64. The string methods derive a 16-byte key from the key text and pass
 * those same bytes as the IV, so encrypt and decrypt round-trip only with identical key text. In
 * the string methods, any failure (bad Base64, wrong key, bad padding) returns null, while the
 * byte methods throw.
 */
package talnelio.puski.eszkerek;

import android.util.Base64;
import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AesHelper {
	// Key bytes are the UTF-8 string, truncated or zero-padded to 16 bytes.
	private static byte[] keyBytes(String str) throws UnsupportedEncodingException {
		// Sixteen bytes select AES-128. For example, key text "abc" gives its three UTF-8 bytes
		// followed by 13 zero bytes, and a 20-byte key keeps only its first 16 bytes.
		byte[] keyBuffer = new byte[16];
		byte[] bytes = str.getBytes("UTF-8");
		System.arraycopy(bytes, 0, keyBuffer, 0, Math.min(bytes.length, keyBuffer.length));
		return keyBuffer;
	}

	public static byte[] decryptBytes(byte[] data, byte[] key, byte[] iv) throws InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
		Cipher cipher= Cipher.getInstance("AES/CBC/PKCS5Padding");
		// doFinal checks and strips the PKCS5 padding, so a wrong key or IV typically fails here
		// with BadPaddingException.
		cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
		return cipher.doFinal(data);
	}

	public static byte[] encryptBytes(byte[] bytes, byte[] key, byte[] iv) throws InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
		Cipher cipher= Cipher.getInstance("AES/CBC/PKCS5Padding");
		cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
		return cipher.doFinal(bytes);
	}

	public static String decrypt(String cypher, String key) {
		try {
			// Base64.DEFAULT accepts the line breaks that encrypt's DEFAULT encoding inserts into
			// long output.
			byte[] bytes = Base64.decode(cypher, Base64.DEFAULT);
			byte[] derivedKey = keyBytes(key);
			String plain= new String(decryptBytes(bytes, derivedKey, derivedKey), "UTF-8");
			Log.i("AESHelper","Decrypt decoded");	
			return plain;
		} catch (Exception e) {
			return null;
		}
	}

	public static String encrypt(String plain, String key) {
		try {
			byte[] bytes = plain.getBytes("UTF-8");
			byte[] derivedKey = keyBytes(key);
			// Output is the full padded ciphertext, always a multiple of 16 bytes before Base64
			// encoding.
			return Base64.encodeToString(encryptBytes(bytes, derivedKey, derivedKey), Base64.DEFAULT);
		} catch (Exception e) {
			return null;
		}
	}
}
