package com.meizu.statsapp.v3.lib.plugin.util;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * The vendor's system extension (android.os.BuildExt) and the request signature.
 */
public class ExtSupportUtils {

    public static boolean isExtSupported() {
        try {
            // The class is only looked up; ClassNotFoundException means the system lacks the
            // extension.
            Class.forName("android.os.BuildExt");
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }

    /** Lower-case hex MD5 of the bytes to sign (they hold the sign key). */
    public static String sign(byte[] data) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(data)) {
                // b & 0xff turns the signed byte into 0 to 255, e.g. -1 into 255, written as ff;
                // 16 digest bytes give 32 characters.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            return null;
        }
    }
}
