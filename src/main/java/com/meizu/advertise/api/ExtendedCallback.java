/*
 * Adds to BaseListener a callback that receives the new current index.
 */
package com.meizu.advertise.api;

public interface ExtendedCallback extends BaseListener {
    void onIndexChanged(int currentIndex);
}
