/*
 * Single-method callback that receives a version string when one is reported.
 */
package com.meizu.flyme.activeview.listener;

public interface OnVersionListener {
    void onVersion(String version);
}
