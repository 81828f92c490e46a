package com.meizu.flyme.activeview.databinding.model;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.ArrayList;
import java.util.List;

/**
 * An element's "dataBinding": the attributes bound ("bindingAttrs": ["rotate3d"]) and their
 * expressions ("rotate3d": ["#{second} * 6", "0", "0"]).
 */
public class DataBindingJson {
    /**
     * Starts empty, so an element without "bindingAttrs" binds nothing.
     */
    @JSONField(name = "bindingAttrs")
    public List<String> mBindingAttrs = new ArrayList<>();
    /**
     * Private with no JSONField, so fastjson fills it through setRotate3d as "rotate3d". Until
     * then, every axis is the constant expression "0".
     */
    private String[] mRotate3d = {"0", "0", "0"};

    public String[] getRotate3d() {
        return mRotate3d;
    }

    /**
     * Stored as given, with no length check.
     */
    public void setRotate3d(String[] rotate3d) {
        mRotate3d = rotate3d;
    }
}
