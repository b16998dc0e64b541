/*
 * Encrypts and decrypts strings with AES, turning ciphertext into Base64 text and back again. Both
 * methods build the cipher from the same key-string bytes and catch every exception, logging it
 * and returning null, so callers must check for null.
 */
package com.wellevex.bokexia.utils;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES 加解密：AES/ECB/PKCS5Padding，密钥为密钥字符串的 UTF-8 字节（32 个字符即 AES-256），
 * 密文为不换行的标准 Base64。失败时返回 null。
 */
public class AESHelper {
    private static final String TRANSFORMATION = "AES/ECB/PKCS5Padding";

    public static String encrypt(String content, String key) {
        try {
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            // AES accepts only 16, 24 or 32 key bytes. Any other UTF-8 byte length makes init
            // throw, and the method then returns null.
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key.getBytes("UTF-8"), "AES"));
            byte[] encrypted = cipher.doFinal(content.getBytes("UTF-8"));
            return Base64.encodeToString(encrypted, Base64.NO_WRAP);
        } catch (Exception e) {
            AppLog.e(e);
            return null;
        }
    }

    public static String decrypt(String content, String key) {
        try {
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key.getBytes("UTF-8"), "AES"));
            // Decoding with DEFAULT also accepts Base64 that contains line breaks.
            byte[] decrypted = cipher.doFinal(Base64.decode(content, Base64.DEFAULT));
            return new String(decrypted, "UTF-8");
        } catch (Exception e) {
            AppLog.e(e);
            return null;
        }
    }
}
