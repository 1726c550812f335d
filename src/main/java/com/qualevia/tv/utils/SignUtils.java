/*
 * Signs text as the 40-digit lower-case hex SHA-1 of its UTF-8 bytes.
 */
package com.qualevia.tv.utils;

import com.qualevia.common.util.HashUtils;

public class SignUtils {

    /**
     * 微信扫码登录签名：签名串的 SHA-1，40 位小写十六进制
     */
    public static String sign(String text) {
        return HashUtils.digest("SHA-1", text);
    }
}
