/*
 * Callback that receives a view together with a Float range for it.
 */
package com.meizu.flyme.activeview.listener;

import android.view.View;

public interface OnLayerAniListener {
    void onUpdateLayerAniData(View view, Float[] range);
}
