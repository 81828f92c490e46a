/*
 * Callback receiving a view, type string, max end angle, range and angles.
 */
package com.meizu.flyme.activeview.listener;

import android.view.View;

public interface OnOrientationAnimationListener {
    void onUpdateOrientationData(View view, String type, Float maxEndAngle, Float[] range, Float[] angles);
}
