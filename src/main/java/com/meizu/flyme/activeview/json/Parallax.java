/*
 * Holds the Parameter given under an element's parallax field.
 */
package com.meizu.flyme.activeview.json;

public class Parallax {
    public Parameter parameter;

    public Parameter getParameter() {
        return parameter;
    }
}
