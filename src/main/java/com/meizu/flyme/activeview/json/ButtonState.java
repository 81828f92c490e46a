package com.meizu.flyme.activeview.json;

/** A view state ("pressed", "selected", "checked", "focused", "normal") and its icon path. */
public class ButtonState {
    public String state;
    public String icon;

    public String getState() {
        return state;
    }

    public String getIcon() {
        return icon;
    }
}
