/*
 * Supplies the JsToAndroidBridge that dispatches a page's calls to its native methods.
 */
package com.meizu.hybrid.method;

public interface INativeInterface {
    JsToAndroidBridge getJsToAndroidBridge();
}
