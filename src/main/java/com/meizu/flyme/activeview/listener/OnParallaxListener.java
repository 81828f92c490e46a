/*
 * Callback that receives a view and a Float array range for that view.
 */
package com.meizu.flyme.activeview.listener;

import android.view.View;

public interface OnParallaxListener {
    void onUpdateParallaxData(View view, Float[] range);
}
