/*
 * Gunzips a byte array in memory: the data is wrapped in a GZIPInputStream and read out in 8 KB
 * chunks into a growing buffer, and any read failure is reported as null.
 */
package com.meizu.creator.commons.utils.cache;

import com.meizu.creator.commons.utils.Utils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.GZIPInputStream;

public class Util {
    /**
     * The gunzipped bytes; null when they are not gzip data.
     */
    public static byte[] parseBytes(byte[] data) {
        if (data == null) {
            return null;
        }
        GZIPInputStream in = null;
        try {
            in = new GZIPInputStream(new ByteArrayInputStream(data));
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            // Reading stops at the end of the stream, when read returns -1.
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            Utils.closeQuietly(in);
        }
    }
}
