/*
 * Stand-in for com.meizu.common's ListPreference (outside code): the framework ListPreference.
 */
package com.meizu.common.preference;

import android.content.Context;
import android.util.AttributeSet;

@SuppressWarnings("deprecation")
public class ListPreference extends android.preference.ListPreference {

    public ListPreference(Context context) {
        super(context);
    }

    public ListPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
