/*
 * Stateless one-shot encryption. A key whose UTF-8 form is not 16, 24 or 32 bytes long makes init
 * throw, and every failure reaches the caller.
 */
package utils;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES 加密：AES/ECB/PKCS5Padding，明文和密钥按 UTF-8 取字节，结果为不换行的 Base64 文本
 */
public class AESUtils {

	public static String Encrypt(String src, String key) throws Exception {
		SecretKeySpec keySpec = new SecretKeySpec(key.getBytes("UTF-8"), "AES");
		Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
		cipher.init(Cipher.ENCRYPT_MODE, keySpec);
		byte[] encrypted = cipher.doFinal(src.getBytes("UTF-8"));
		// Padding fills whole 16-byte blocks, so 5 plaintext bytes give 16 cipher bytes and 24
		// Base64 characters.
		return Base64.encodeToString(encrypted, Base64.NO_WRAP);
	}
}
