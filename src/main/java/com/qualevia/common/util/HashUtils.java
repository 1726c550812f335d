/*
 * Static string helpers: hex digests of UTF-8 text through MessageDigest, and whole-string regex
 * checks for account input.
 */
package com.qualevia.common.util;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class HashUtils {

    /**
     * MD5 of the UTF-8 bytes, as 32 lower-case hex digits.
     */
    public static String hash(String text) {
        return digest("MD5", text);
    }

    /**
     * The digest of the UTF-8 bytes with the given algorithm, as lower-case hex digits.
     */
    public static String digest(String algorithm, String text) {
        try {
            // Both checked exceptions, an unknown algorithm or the UTF-8 charset name, become an
            // unchecked IllegalStateException. A null text throws NullPointerException here.
            byte[] digest = MessageDigest.getInstance(algorithm).digest(text.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // b & 0xff turns the signed byte into 0 to 255, so "%02x" gives two digits; byte
                // -1 prints ff and byte 5 prints 05.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException | java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    public static boolean isEmpty(String text) {
        return text == null || text.length() == 0;
    }

    /**
     * 11 位手机号
     */
    public static boolean isMobileNumber(String text) {
        // matches needs the whole string: 1, then a digit from 3 to 9, then nine more digits, 11
        // in all. 13000000000 passes and 12000000000 fails.
        return text != null && text.matches("1[3-9]\\d{9}");
    }

    public static boolean isPhoneNumber(String text) {
        return isMobileNumber(text);
    }

    public static boolean isEmail(String text) {
        return text != null && text.matches("[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+");
    }

    /**
     * 8-16 位字母数字组合
     */
    public static boolean isValidPassword(String text) {
        // The lookaheads require at least one letter and one digit, and only ASCII letters and
        // digits are allowed, 8 to 16 of them. abcd1234 passes and abcdefgh fails.
        return text != null && text.matches("(?=.*[A-Za-z])(?=.*\\d)[A-Za-z0-9]{8,16}");
    }

    /**
     * 6-16 位英文或英文数字组合
     */
    public static boolean isValidUsername(String text) {
        // At least one letter is required, digits are optional, and the length is 6 to 16. abcdef
        // passes and 123456 fails.
        return text != null && text.matches("(?=.*[A-Za-z])[A-Za-z0-9]{6,16}");
    }

    /**
     * 用户名、手机号或邮箱
     */
    public static boolean isValidAccount(String text) {
        // A null text fails all three checks, so it gives false.
        return isValidUsername(text) || isMobileNumber(text) || isEmail(text);
    }
}
