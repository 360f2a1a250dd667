/*
 * Computes the MD5 digest of a string's UTF-8 bytes and renders it as lowercase hexadecimal.
 */
package com.mellaren.miaoyi.utils;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5
 */
public class Md5Util {

    private static final char[] HEX_DIGITS = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9',
            'a', 'b', 'c', 'd', 'e', 'f' };

    /**
     * 字符串（UTF-8）的MD5，32位小写十六进制
     */
    public static String GetMD5Code(String strObj) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] digest = md.digest(strObj.getBytes("UTF-8"));
            // Each byte yields two characters, so the 16-byte digest becomes 32. The & 0x0f mask
            // is needed because Java bytes are signed. For example, 0xA3 (-93) >> 4 gives -6,
            // which masks to 10, or 'a'; the low half gives 3, so the output is "a3".
            char[] result = new char[digest.length * 2];
            for (int i = 0; i < digest.length; i++) {
                result[i * 2] = HEX_DIGITS[(digest[i] >> 4) & 0x0f];
                result[i * 2 + 1] = HEX_DIGITS[digest[i] & 0x0f];
            }
            return new String(result);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
