/*
 * Shared helpers for the URL connection layer: form-encoding a params map into body bytes, reading
 * a response stream as text, and closing streams while swallowing checked failures.
 */
package com.meizu.gslb.urlconn;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

public class Utils {
    public static final String CHARSET = "UTF-8";

    /**
     * Generate body string from an parameters map
     * @param params
     * @return
     * @throws IOException
     */
    public static byte[] params2Bytes(Map<String, String> params) throws IOException {
        return params2Bytes(params, CHARSET);
    }

    public static byte[] params2Bytes(Map<String, String> params, String charset)
            throws IOException {
        // Null means "no body" to GslbHttpClient, which then sends GET.
        if (params == null) {
            return null;
        }
        StringBuilder encodedParams = new StringBuilder();
        try {
            for (String key : params.keySet()) {
                // A null key, which a HashMap allows, is skipped entirely.
                if (key == null) {
                    continue;
                }
                String value = params.get(key);
                encodedParams.append(URLEncoder.encode(key, charset));
                encodedParams.append('=');
                // A null value still emits its key, giving "key=".
                if (null == value) {
                    encodedParams.append("");
                } else {
                    encodedParams.append(URLEncoder.encode(value, charset));
                }
                // Every pair, including the last, ends in '&'. For example, {a:"1 2"} encodes as
                // "a=1+2&", since URLEncoder turns a space into '+'.
                encodedParams.append('&');
            }
            return encodedParams.toString().getBytes(charset);
        } catch (UnsupportedEncodingException uee) {
            // An unknown charset name is rethrown as an IOException that wraps the cause.
            throw new IOException("Encoding not supported: " + charset, uee);
        }
    }

    /**
     * 二进制流转换为字符串
     * 
     * @param is
     * @return
     * @throws IOException
     */
    public static String readString(InputStream is) throws IOException {
        StringBuffer buffer = new StringBuffer();

        if (null != is) {
            // InputStreamReader without a charset decodes with the platform default, not CHARSET.
            // The reader is not closed here.
            BufferedReader reader = new BufferedReader(new InputStreamReader(is));
            String line = reader.readLine();
            // A newline is added only between lines, so a trailing newline is dropped and "\r\n"
            // becomes "\n". For example, "a\r\nb\n" reads as "a\nb".
            while (null != line) {
                buffer.append(line);
                line = reader.readLine();
                if (null != line) {
                    buffer.append("\n");
                } else {
                    break;
                }
            }
        }

        return buffer.toString();
    }
    
    /**
     * Close quietly
     * @param closeable
     */
    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (RuntimeException rethrown) {
                throw rethrown;
            } catch (Exception ignored) {
            }
        }
    }
}
