/*
 * Turns a string in Android's intent-URI format into an Intent, optionally with extras taken from
 * a typed key/value block, and then starts an activity or service or sends a broadcast with it.
 * handleActionUri picks one of four dispatch methods by name. Each of those methods calls
 * parseUri, which relies on Intent.parseUri and then on string2Bundle for the text between
 * ";b_start" and ";b_end". The dispatch methods catch any exception and report it only through
 * their boolean result.
 */
package com.meizu.flyme.activeview.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

import java.net.URISyntaxException;

public class IntentUtils {

    private final static String TAG = "IntentUtils";

    /**
     * If the parsed intent resolves to no activity, the same string is treated as a package name
     * and that package's launch intent is used instead. The result is null if that package has no
     * launch intent or if parsing throws.
     */
    public static Intent getAvailableActivityIntent(Context context, String packageOrUri) {
        try {
            Intent intent = parseUri(packageOrUri);
            if (intent.resolveActivity(context.getPackageManager()) == null) {
                intent = context.getPackageManager().getLaunchIntentForPackage(packageOrUri);
                if (intent != null
                        && Intent.ACTION_MAIN.equals(intent.getAction())) {
                    // Drops the ACTION_MAIN action but keeps the rest of the launch intent.
                    intent.setAction(null);
                }
            }
            return intent;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static boolean startActivity(Context context, String packageOrUri) {
        try {
            Intent intent = getAvailableActivityIntent(context, packageOrUri);
            // A null intent from the lookup makes addFlags throw, and the catch turns that into
            // false. NEW_TASK is added because the context may not be an Activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public static boolean startService(Context context, String packageOrUri) {
        try {
            Intent intent = parseUri(packageOrUri);
            context.startService(intent);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public static boolean sendBroadcast(Context context, String packageOrUri) {
        try {
            Intent intent = parseUri(packageOrUri);
            // The broadcast is sent only when at least one receiver matches the intent.
            if (context.getPackageManager().queryBroadcastReceivers(intent, 0).size() > 0) {
                context.sendBroadcast(intent);
                return true;
            }
            return true; // 没有接手的receiver，不需要再抛出异常了
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    public static boolean sendLocalBroadcast(Context context, String packageOrUri) {
        try {
            Intent intent = parseUri(packageOrUri);
            return LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }


    /**
     * An action name that matches no case returns false. A null action makes the String switch
     * throw NullPointerException.
     */
    public static boolean handleActionUri(Context context, String action, String uri) {
        boolean ret = false;
        switch (action) {
            case "startActivity":
                ret = startActivity(context, uri);
                break;
            case "startService":
                ret = startService(context, uri);
                break;
            case "sendBroadcast":
                ret = sendBroadcast(context, uri);
                break;
            case "sendLocalBroadcast":
                ret = sendLocalBroadcast(context, uri);
                break;
        }
        return ret;
    }

    /**
     * Writes each entry as "T.key=value;", with key and value URI-encoded, so the ';' and '='
     * inside them cannot be mistaken for separators. For example, {name:"a b"} becomes
     * "S.name=a%20b;". Values of other types are skipped. With innerBundleOnly set, only nested
     * bundles are written. Returns null when nothing was written, including for an empty bundle.
     */
    private static String bundle2String(Bundle bundle, boolean innerBundleOnly) {
        if (bundle == null)
            return null;

        StringBuilder sb = null;

        Object value = null;
        char valueType = 0;
        for (String key : bundle.keySet()) {
            value = bundle.get(key);
            valueType = 0;
            if (value instanceof String)
                valueType = 'S';
            else if (value instanceof Boolean)
                valueType = 'B';
            else if (value instanceof Byte)
                valueType = 'b';
            else if (value instanceof Character)
                valueType = 'c';
            else if (value instanceof Double)
                valueType = 'd';
            else if (value instanceof Float)
                valueType = 'f';
            else if (value instanceof Integer)
                valueType = 'i';
            else if (value instanceof Long)
                valueType = 'l';
            else if (value instanceof Short)
                valueType = 's';
            else if (value instanceof Bundle)
                valueType = 'D';

            if (valueType == 0 || (innerBundleOnly && valueType != 'D'))
                continue;

            if (sb == null)
                sb = new StringBuilder();

            sb.append(valueType);
            sb.append('.');
            sb.append(Uri.encode(key));
            sb.append('=');
            // 处理嵌套Bundle
            if (valueType == 'D')
                sb.append(Uri.encode(bundle2String((Bundle) value, false)));
            else
                sb.append(Uri.encode(value.toString()));
            sb.append(';');
        }
        return sb != null ? sb.toString() : null;
    }

    /**
     * 1. 解析Bundle
     * -----------------------Intent-------------------------
     * intent v1.0
     * action;category.category;type/type;component;b_start;S.key1=value1;b_end
     * |             intent_uri                    |
     * ------------------------------------------------------
     * <p>
     * 2. 子Bundle也支持，类型前面需要增加'D.'
     * -------------------------------Intent-------------------------------------
     * intent
     * action;category.category;type/type;component;b_start;D.key\=1=S.\:\;=\;;end
     * |                     b_start                     |
     * |               D_bundle_to_string                |
     * ---------------------------------------------------------------------------
     * Intent support: https://developer.android.com/reference/android/content/Intent.html#toUri(int)
     */
    public static Intent parseUri(String uriStr) throws URISyntaxException {
        // Flags 0 parses the string in the plain intent-URI scheme. Text that is not valid in that
        // scheme throws URISyntaxException.
        Intent intent = Intent.parseUri(uriStr, 0);
        // Clearing the selector and the URI-grant flags means the string cannot ask for a selector
        // or for URI permission grants on the intent it produces.
        intent.setSelector(null);
        intent.setFlags(intent.getFlags()
                & ~(Intent.FLAG_GRANT_READ_URI_PERMISSION
                | Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION
                | Intent.FLAG_GRANT_PREFIX_URI_PERMISSION));
        String bundleTag_start = ";b_start";
        int bundle_start = uriStr.indexOf(bundleTag_start);
        int bundle_end = uriStr.indexOf(";b_end");
        if (bundle_start > 0 && bundle_end > 0
                && bundle_start + bundleTag_start.length() < bundle_end) {
            // The start index skips ";b_start;". The end index keeps the ';' of ";b_end", so the
            // last entry still ends in ';' as string2Bundle expects. For
            // ";b_start;S.key1=value1;b_end", this yields "S.key1=value1;".
            Bundle bundle = string2Bundle(uriStr.substring(bundle_start + bundleTag_start.length() + 1, bundle_end + 1));
            if (bundle != null)
                intent.putExtras(bundle);
        }
        return intent;
    }

    // Entries have the form "T.key=value;", where T is the value type
    private static Bundle string2Bundle(String str) {
        if (str == null)
            return null;

        Bundle bundle = new Bundle();
        int start = 0;
        int end = 0;
        int valuePos = 0;
        String key = null;
        String value = null;
        while (start >= 0 && start < str.length()) {
            valuePos = str.indexOf('=', start);
            end = str.indexOf(';', start);
            // If no '=' or ';' is left after start, the whole bundle is discarded. For example,
            // "S.a=1;S.b=2" returns null because the last entry has no ';'.
            if (valuePos < 0 || end < 0)
                return null;

            // Skips an entry that has no '=' before its ';', or whose '=' is the first character
            // of the entry.
            if (valuePos > end || valuePos < start + 1) {
                start = end + 1;
                continue;
            }

            value = Uri.decode(str.substring(valuePos + 1, end));
            // start + 2 skips the two-character type prefix such as "S.".
            key = Uri.decode(str.substring(start + 2, valuePos));
            if (str.startsWith("S.", start))
                bundle.putString(key, value);
            else if (str.startsWith("B.", start))
                bundle.putBoolean(key, Boolean.parseBoolean(value));
            else if (str.startsWith("b.", start))
                bundle.putByte(key, Byte.parseByte(value));
            else if (str.startsWith("c.", start))
                bundle.putChar(key, value.charAt(0));
            else if (str.startsWith("d.", start))
                bundle.putDouble(key, Double.parseDouble(value));
            else if (str.startsWith("f.", start))
                bundle.putFloat(key, Float.parseFloat(value));
            else if (str.startsWith("i.", start))
                bundle.putInt(key, Integer.parseInt(value));
            else if (str.startsWith("l.", start))
                bundle.putLong(key, Long.parseLong(value));
            else if (str.startsWith("s.", start))
                bundle.putShort(key, Short.parseShort(value));
            else if (str.startsWith("D.", start))
                bundle.putBundle(key, string2Bundle(value));
            start = end + 1;
        }
        return bundle;
    }
}
