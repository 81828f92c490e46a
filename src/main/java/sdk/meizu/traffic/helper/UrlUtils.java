/*
 * Appends a raw query string or a single key=value pair to a URL, and leaves the URL unchanged
 * when any input is empty.
 */
package sdk.meizu.traffic.helper;

import android.net.UrlQuerySanitizer;
import android.text.TextUtils;

import java.util.Set;

public class UrlUtils {
    /**
     * Always joins with "?", so url should not have a query yet. Example: "/p" plus "a=1" gives
     * "/p?a=1".
     */
    public static String appendQuery(String url, String query) {
        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(query)) {
            return url;
        }
        return new StringBuilder().append(url).append("?").append(query).toString();
    }

    public static String appendParam(String url, String key, String value) {
        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(key) || TextUtils.isEmpty(value)) {
            return url;
        }
        UrlQuerySanitizer sanitizer = new UrlQuerySanitizer();
        // Allowing unregistered parameters makes every existing name count. Without it the set
        // stays empty, and "?" would be added to a URL that already has a query. Example: "/p?a=1"
        // plus b,2 gives "/p?a=1&b=2".
        sanitizer.setAllowUnregisteredParamaters(true);
        sanitizer.setUnregisteredParameterValueSanitizer(UrlQuerySanitizer.getUrlLegal());
        sanitizer.parseUrl(url);
        Set<String> set = sanitizer.getParameterSet();
        if (set != null && set.size() > 0) {
            url = new StringBuilder().append(url).append("&").toString();
        } else {
            url = new StringBuilder().append(url).append("?").toString();
        }
        return new StringBuilder().append(url).append(key).append("=").append(value).toString();
    }
}
