package com.meizu.flyme.activeview.moveline.item;

import java.util.Set;

/** The values a tween takes its item's properties to. */
public abstract class FrameStyle {

    public abstract void setPropertyValue(String key, Object value);

    public abstract Object getPropertyValue(String key);

    /** The properties given a value, so the ones the tween changes. */
    public abstract Set<String> getUpdateProperties();

    /**
     * Decides how Timeline moves the property: as a number, along a path, or by handing over start
     * and end.
     */
    public abstract PropertyValueType getPropertyValueType(String key);
}
