/*
 * Holds a tween's end values keyed by ViewTweenItem property names and records each set key in an
 * insertion-ordered set, so getUpdateProperties returns exactly the keys given a value. The eight
 * numeric keys are stored as Float, trackPath as a path value and anything else as an opaque
 * object. Setting the same key twice keeps its first position but the newest value.
 */
package com.meizu.flyme.activeview.moveline.item;

import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/** End values of a view's properties: the numeric ones of ViewTweenItem and its track path. */
public class ViewFrameStyle extends FrameStyle {
    /**
     * Insertion order is kept, so a Timeline applies properties in the order they were first set.
     */
    protected Set<String> mToUpdateStyles = new LinkedHashSet<>();
    protected Map<String, Object> mStyleValueMap = new HashMap<>();

    public ViewFrameStyle() {
    }

    /** A numeric property takes a Float (a ClassCastException otherwise). */
    @Override
    public void setPropertyValue(String key, Object value) {
        if (getPropertyValueType(key) == PropertyValueType.FLOAT) {
            mStyleValueMap.put(key, (Float) value);
        } else {
            mStyleValueMap.put(key, value);
        }
        mToUpdateStyles.add(key);
    }

    @Override
    public Object getPropertyValue(String key) {
        return mStyleValueMap.get(key);
    }

    @Override
    public Set<String> getUpdateProperties() {
        return mToUpdateStyles;
    }

    @Override
    public PropertyValueType getPropertyValueType(String key) {
        // An unknown key falls to OBJECT, which Timeline hands to the item as a begin and end pair
        // that updateProperty ignores.
        switch (key) {
            case ViewTweenItem.ALPHA:
            case ViewTweenItem.LEFT:
            case ViewTweenItem.TOP:
            case ViewTweenItem.ROTATION:
            case ViewTweenItem.ROTATION_X:
            case ViewTweenItem.ROTATION_Y:
            case ViewTweenItem.SCALE_X:
            case ViewTweenItem.SCALE_Y:
                return PropertyValueType.FLOAT;
            case ViewTweenItem.TRACK_PATH:
                return PropertyValueType.PATH;
            default:
                return PropertyValueType.OBJECT;
        }
    }
}
