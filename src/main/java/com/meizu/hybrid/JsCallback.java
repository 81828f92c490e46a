package com.meizu.hybrid;

import android.os.Build;
import android.webkit.WebView;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A call from native code into the page: a global function named by a callback id (namespace "")
 * or a function of the page's {@code window.android} object (namespace "android"), such as
 * initParams or onPageShow. A function the page does not define is skipped. See
 * {@link com.meizu.hybrid.method.JsToAndroidBridge} for the other direction.
 */
public class JsCallback {
    private final String namespace;
    private String functionName;
    private final List<String> params = new ArrayList<>();

    private JsCallback(String namespace) {
        // A null namespace becomes "", the global-function form.
        this.namespace = namespace == null ? "" : namespace;
    }

    public static JsCallback create(String namespace) {
        return new JsCallback(namespace);
    }

    public JsCallback setFunctionName(String functionName) {
        this.functionName = functionName;
        return this;
    }

    public JsCallback callbackId(String callbackId) {
        return setFunctionName(callbackId);
    }

    public JsCallback clearParams() {
        params.clear();
        return this;
    }

    /**
     * Passes the json text as it is, as an object or array of the page.
     */
    public JsCallback addJsonParam(String json) {
        // Null or empty json becomes the literal null, since an empty argument would break the
        // call syntax.
        params.add(json == null || json.isEmpty() ? "null" : json);
        return this;
    }

    public JsCallback addStringParam(String value) {
        // Escaped as a JSON string literal, so quotes or newlines in value cannot end the literal.
        params.add(value == null ? "null" : JSONObject.quote(value));
        return this;
    }

    public JsCallback addBooleanParam(boolean value) {
        params.add(String.valueOf(value));
        return this;
    }

    public Result result() {
        return new Result();
    }

    /**
     * The script this callback runs, or null without a function name.
     */
    public String toScript() {
        if (functionName == null || functionName.isEmpty()) {
            return null;
        }
        String owner = namespace.isEmpty() ? "window" : "window." + namespace;
        // The name is quoted and used as an index, so it is only ever a property key. For example,
        // "cb1" gives window["cb1"].
        String function = owner + "[" + JSONObject.quote(functionName) + "]";
        StringBuilder args = new StringBuilder();
        for (String param : params) {
            if (args.length() > 0) {
                args.append(',');
            }
            args.append(param);
        }
        // Checks the owner and the function type first, so a missing object or function makes this
        // a silent no-op. For example, namespace "android", "onPageShow" and one true give
        // window.android["onPageShow"](true) inside that guard.
        return "(function(){if(" + owner + "&&typeof " + function + "==='function'){" + function
                + "(" + args + ");}})();";
    }

    /**
     * Nothing runs without a view or a function name.
     */
    public void invoke(WebView webView) {
        String script = toScript();
        if (webView == null || script == null) {
            return;
        }
        // evaluateJavascript exists from API 19 on. Earlier versions run the script as a
        // javascript: url.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            webView.evaluateJavascript(script, null);
        } else {
            webView.loadUrl("javascript:" + script);
        }
    }

    /**
     * An answer for the callback: its data is the callback's one json argument.
     */
    public class Result {
        private String data;

        public Result data(String data) {
            this.data = data;
            return this;
        }

        public void send(WebView webView) {
            // Clears earlier params, so data is always the only argument.
            clearParams().addJsonParam(data).invoke(webView);
        }
    }
}
