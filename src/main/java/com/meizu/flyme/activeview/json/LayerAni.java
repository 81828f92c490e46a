/*
 * Holds the Parameter given under an element's layerAni field.
 */
package com.meizu.flyme.activeview.json;

public class LayerAni {
    public Parameter parameter;

    public Parameter getParameter() {
        return parameter;
    }
}
