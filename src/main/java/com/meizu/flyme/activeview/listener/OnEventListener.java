package com.meizu.flyme.activeview.listener;

import android.view.View;

import com.meizu.flyme.activeview.json.Event;

/**
 * Told of an element's event before its action runs; returning true consumes it.
 */
public interface OnEventListener {
    /**
     * elementId names the element whose event fired; returning false lets its action run.
     */
    boolean onEvent(View view, String elementId, Event event);
}
