/*
 * Holds a states button's list of ButtonState entries, which is null when absent.
 */
package com.meizu.flyme.activeview.json;

import java.util.List;

public class StatesButtonAttrs {
    public List<ButtonState> states;

    public List<ButtonState> getStates() {
        return states;
    }
}
