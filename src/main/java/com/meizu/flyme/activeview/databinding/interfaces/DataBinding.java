package com.meizu.flyme.activeview.databinding.interfaces;

/** The bindable attributes: rotate3d is three expressions (x, y, in-plane). */
public interface DataBinding {
    /**
     * Order is x, y, then in-plane; each entry is one expression string.
     */
    String[] getRotate3d();

    void setRotate3d(String[] value);
}
