/*
 * A plain TextView subtype created from a Context alone, for text elements.
 */
package com.meizu.flyme.activeview.elements;

import android.content.Context;
import android.widget.TextView;

/** A text element's view. */
public class ActiveTextView extends TextView {

    public ActiveTextView(Context context) {
        super(context);
    }
}
