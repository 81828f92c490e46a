package com.meizu.update.util;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.security.MessageDigest;

/**
 * Stand-in (self-update SDK): MD5 sums of downloaded files, in lower-case hex; null when the file
 * can't be read.
 */
public class Md5Helper {

    public static String md5sum(String path) {
        try (InputStream in = new FileInputStream(path)) {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) > 0) {
                digest.update(buffer, 0, read);
            }
            return hex(digest.digest());
        } catch (Exception e) {
            return null;
        }
    }

    /** The sum of the first and the last {@code size} bytes (the whole file when it is shorter). */
    public static String md5sumHeadTail(String path, int size) {
        try (RandomAccessFile file = new RandomAccessFile(path, "r")) {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            long length = file.length();
            if (length <= 2L * size) {
                digest.update(read(file, 0, (int) length));
            } else {
                digest.update(read(file, 0, size));
                digest.update(read(file, length - size, size));
            }
            return hex(digest.digest());
        } catch (Exception e) {
            return null;
        }
    }

    private static byte[] read(RandomAccessFile file, long offset, int size) throws IOException {
        byte[] bytes = new byte[size];
        file.seek(offset);
        file.readFully(bytes);
        return bytes;
    }

    private static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }
}
