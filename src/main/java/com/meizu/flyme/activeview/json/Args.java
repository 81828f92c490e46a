/*
 * Arguments of an interpolator; getPath returns an empty array, never null.
 */
package com.meizu.flyme.activeview.json;

public class Args {
    public float frequency;
    public float[] path;

    public float getFrequency() {
        return frequency;
    }

    public float[] getPath() {
        return path == null ? new float[0] : path;
    }
}
