/*
 * Signs a request by joining the HTTP method, the URI path and a name-sorted, percent-encoded
 * parameter string, then handing its bytes to ExtSupportUtils.sign; buildSignature uses urlEncode
 * for every name and value.
 */
package com.meizu.statsapp.v3.lib.plugin.util;

import com.meizu.statsapp.v3.utils.logging.Logger;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RequestSigner {
    public static String TAG = "g";
    public static String IF_NONE_MATCH = "If-None-Match";
    public static String IF_MODIFIED_SINCE = "If-Modified-Since";

    public static String buildSignature(String httpsMethod, String path, Map<String, String> postSignParams, Map<String,String> headers) {
        // The copy keeps the added key and header entries out of the caller's map.
        Map map = new HashMap<>(postSignParams);
        String uriPath =  "";
        try {
            uriPath = new URI(path).getPath();
        } catch (URISyntaxException e) {
            Logger.debug(TAG, "Exception: " + e.toString() + " - Cause: " + e.getCause());
        }
        map.put("key", "YOUR_SIGN_KEY");
        if(headers != null && headers.containsKey(IF_NONE_MATCH)){
            map.put(IF_NONE_MATCH, headers.get(IF_NONE_MATCH));
        }
        if(headers != null && headers.containsKey(IF_MODIFIED_SINCE)){
            map.put(IF_MODIFIED_SINCE, headers.get(IF_MODIFIED_SINCE));
        }
        // Parameters are sorted by name so the signed string is canonical
        List<String> params = new ArrayList<>(map.keySet());
        Collections.sort(params);
        StringBuilder sb = new StringBuilder();
        for(String key : params){
            sb.append("&");
            sb.append(urlEncode(key));
            sb.append("=");
            sb.append(urlEncode((String)map.get(key)));
        }
        // The "key" entry makes the builder non-empty, so substring(1) drops just the leading "&";
        // e.g. {b=1, a="x y"} sorts to "a=x%20y&b=1&key=...".
        String base = httpsMethod + "\n" + uriPath + "\n" + sb.toString().substring(1);
        String sign =  ExtSupportUtils.sign(base.getBytes());
        return sign;
    }

    private static String urlEncode(String input) {
        if (null == input) {
            return null;
        } else {
            try {
                // URLEncoder uses form encoding, so "a b*~" first becomes "a+b*%7E" and these
                // replacements turn it into "a%20b%2A~".
                return URLEncoder.encode(input, "UTF-8")
                        .replace("+", "%20")
                        .replace("*", "%2A")
                        .replace("%7E", "~");
            } catch (UnsupportedEncodingException e) {
                return null;
            }
        }
    }
}
