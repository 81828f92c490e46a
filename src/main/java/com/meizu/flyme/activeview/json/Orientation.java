package com.meizu.flyme.activeview.json;

/** An element that follows the device's orientation: its kind, its end angle and its ranges. */
public class Orientation {
    public String type;
    /**
     * A boxed Float, so an absent end angle reads as null rather than 0.
     */
    public Float oriEnd;
    public Parameter parameter;

    public String getType() {
        return type;
    }

    public Float getOriEnd() {
        return oriEnd;
    }

    public Parameter getParameter() {
        return parameter;
    }
}
