package com.meizu.hybrid.method;

import android.support.annotation.Keep;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.JavascriptInterface;

import java.lang.annotation.Annotation;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The object a page sees as {@code androidJs}. The page calls
 * <pre>
 *     androidJs.invoke("setTitle", JSON.stringify({title: "Recharge"}));
 *     androidJs.invoke("isNetworkAvailable", JSON.stringify({callback: "onNetworkState"}));
 *     androidJs.invoke("log", JSON.stringify(["text"]));
 * </pre>
 * The first argument names a {@link NativeMethod} of the native interface. The second is a JSON
 * object whose keys are the {@link Parameter} names, with the id of the page's callback under
 * {@value #KEY_CALLBACK} for the {@link CallBack} parameter; or a JSON array that gives all
 * arguments in order. A callback id is the name of a global function of the page, which
 * {@link com.meizu.hybrid.JsCallback} calls with the answer. The return value is the result of a
 * method that returns one (the *Sync methods), else null.
 */
@Keep
public class JsToAndroidBridge {
    private static final String TAG = "JsToAndroidBridge";

    public static final String KEY_CALLBACK = "callback";

    private final INativeInterface nativeInterface;

    public JsToAndroidBridge(INativeInterface nativeInterface) {
        this.nativeInterface = nativeInterface;
    }

    @JavascriptInterface
    public String invoke(String methodName, String jsonArgs) {
        // An empty or unknown name gives the page null rather than an exception.
        Method method = findMethod(methodName);
        if (method == null) {
            Log.w(TAG, "no native method " + methodName);
            return null;
        }
        try {
            Object result = method.invoke(nativeInterface, buildArguments(method, jsonArgs));
            // Any return value reaches the page as its toString, so a JSONObject result arrives as
            // JSON text.
            return result != null ? result.toString() : null;
        } catch (JSONException | IllegalAccessException | IllegalArgumentException e) {
            Log.w(TAG, "bad call of " + methodName + ": " + e.getMessage());
        } catch (InvocationTargetException e) {
            // The native method itself threw; its cause is logged and the page gets null.
            Log.e(TAG, "native method " + methodName + " failed", e.getCause());
        }
        return null;
    }

    private Method findMethod(String methodName) {
        if (TextUtils.isEmpty(methodName)) {
            return null;
        }
        // Covers public methods only, inherited ones too. getMethods has no fixed order, so with
        // two NativeMethod overloads of one name either may be chosen.
        for (Method method : nativeInterface.getClass().getMethods()) {
            if (method.getName().equals(methodName) && method.isAnnotationPresent(NativeMethod.class)) {
                return method;
            }
        }
        return null;
    }

    private Object[] buildArguments(Method method, String jsonArgs) throws JSONException {
        Class<?>[] types = method.getParameterTypes();
        Annotation[][] annotations = method.getParameterAnnotations();
        Object[] args = new Object[types.length];
        // A null or blank text becomes an empty object, so every parameter gets its default: 0,
        // false or null.
        String text = jsonArgs == null ? "" : jsonArgs.trim();
        // Text starting with "[" is read positionally; any other non-empty text must be a JSON
        // object.
        JSONArray array = text.startsWith("[") ? new JSONArray(text) : null;
        JSONObject object = array == null && !text.isEmpty() ? new JSONObject(text) : new JSONObject();
        for (int i = 0; i < types.length; i++) {
            Object value;
            if (array != null) {
                // opt gives null past the array's end, so a short array leaves the remaining
                // parameters at their defaults.
                value = array.opt(i);
            } else {
                value = object.opt(keyOf(annotations[i]));
            }
            args[i] = convert(value, types[i]);
        }
        return args;
    }

    /**
     * Whichever of Parameter or CallBack comes first among the parameter's annotations decides the
     * key.
     */
    private static String keyOf(Annotation[] annotations) {
        for (Annotation annotation : annotations) {
            if (annotation instanceof Parameter) {
                return ((Parameter) annotation).value();
            }
            if (annotation instanceof CallBack) {
                return KEY_CALLBACK;
            }
        }
        return "";
    }

    /**
     * JSON null counts as missing. An int is truncated from a number (2.9 gives 2) or parsed from
     * text ("12" gives 12). A boolean is true only for true or "true" in any case. Any other type
     * gets the value's text, e.g. 5 arrives as "5", so other parameters must be String.
     */
    private static Object convert(Object value, Class<?> type) throws JSONException {
        if (value == JSONObject.NULL) {
            value = null;
        }
        if (type == int.class) {
            return value instanceof Number ? ((Number) value).intValue()
                    : value != null ? Integer.parseInt(value.toString()) : 0;
        }
        if (type == boolean.class) {
            return value instanceof Boolean ? (Boolean) value : value != null && Boolean.parseBoolean(value.toString());
        }
        if (type == JSONObject.class) {
            return value == null || value instanceof JSONObject ? value : new JSONObject(value.toString());
        }
        return value != null ? value.toString() : null;
    }
}
