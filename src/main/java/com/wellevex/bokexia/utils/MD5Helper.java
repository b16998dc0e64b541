/*
 * Hashes a string's UTF-8 bytes with MD5 and returns the 16-byte digest as hex, or returns null
 * after logging any exception.
 */
package com.wellevex.bokexia.utils;

import java.security.MessageDigest;

/**
 * MD5 摘要：字符串按 UTF-8 取字节，结果为 32 位小写十六进制。
 */
public class MD5Helper {

    public static String stringToMD5(String string) {
        try {
            byte[] hash = MessageDigest.getInstance("MD5").digest(string.getBytes("UTF-8"));
            StringBuilder hex = new StringBuilder(hash.length * 2);
            for (byte b : hash) {
                // Masking with 0xff turns negative bytes into 0–255, so each byte prints as
                // exactly two hex digits; for example, -1 prints as ff.
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (Exception e) {
            AppLog.e(e);
            return null;
        }
    }
}
