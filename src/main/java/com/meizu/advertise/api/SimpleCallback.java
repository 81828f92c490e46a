/*
 * Callback with one no-argument method signalling that work has completed.
 */
package com.meizu.advertise.api;

public interface SimpleCallback {
    void onComplete();
}
