// Stand-in for Weex core (com.taobao.weex): MD5 of a string's UTF-8 bytes, as 32 lower-case hex digits.
package com.taobao.weex.utils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5Util {
    public static String getMD5String(String source) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(
                    (source == null ? "" : source).getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
