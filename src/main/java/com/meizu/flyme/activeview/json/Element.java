package com.meizu.flyme.activeview.json;

import android.content.Context;

import com.meizu.flyme.activeview.databinding.model.DataBindingJson;
import com.meizu.flyme.activeview.utils.Utility;

import java.util.List;

/**
 * One element of a page: its type (image, text, group, ...), its resource, its place
 * ("rect": [x, y, width, height] in package units), its transform and its animations and events.
 */
public class Element {
    public String id;
    public String type;
    public String url;
    public String jsonPath;
    public List<Element> elements;
    public List<Animation> animations;
    public List<Event> events;
    public TextAttrs textAttrs;
    public SeekBarAttrs seekBarAttrs;
    public StatesButtonAttrs statesButtonAttrs;
    public Particle2DAttr particle2DAttr;
    public VideoAttr videoAttr;
    public LayerAni layerAni;
    public Parallax parallax;
    public Orientation orientation;
    public DataBindingJson dataBinding;
    public WaveData wave;
    public ApertureData aperture;
    public String[] rect;
    public String[] rotateCenter;
    public String radius;
    public String backgroundColor;
    public Integer opacity;
    public float[] scale2d;
    /**
     * Private, so setRotate3d is the only way to fill it.
     */
    private float[] rotate3d;

    public String getId() {
        return id;
    }

    public String getType() {
        return type;
    }

    public String getUrl() {
        return url;
    }

    public String getJsonPath() {
        return jsonPath;
    }

    public List<Element> getElements() {
        return elements;
    }

    public List<Animation> getAnimations() {
        return animations;
    }

    public List<Event> getEvents() {
        return events;
    }

    public TextAttrs getTextAttrs() {
        return textAttrs;
    }

    public SeekBarAttrs getSeekBarAttrs() {
        return seekBarAttrs;
    }

    public StatesButtonAttrs getStatesButtonAttrs() {
        return statesButtonAttrs;
    }

    public Particle2DAttr getParticle2DAttr() {
        return particle2DAttr;
    }

    public VideoAttr getVideoAttr() {
        return videoAttr;
    }

    public LayerAni getLayerAni() {
        return layerAni;
    }

    public Parallax getParallax() {
        return parallax;
    }

    public Orientation getOrientation() {
        return orientation;
    }

    public DataBindingJson getDataBinding() {
        return dataBinding;
    }

    public WaveData getWave() {
        return wave;
    }

    public ApertureData getAperture() {
        return aperture;
    }

    /** x, y, width and height in pixels; missing values are 0. */
    public float[] getRectRegion(Context context) {
        return Utility.toPixels(context, rect, 4);
    }

    /** The pivot; without one it is the centre of the rect, as a view's own default. */
    public float[] getRotateCenterValue(Context context) {
        if (rotateCenter == null) {
            float[] region = getRectRegion(context);
            // The pivot is relative to the element. For example, a rect of width 200 and height
            // 100 px gives [100, 50].
            return new float[]{region[2] / 2, region[3] / 2};
        }
        return Utility.toPixels(context, rotateCenter, 2);
    }

    public float getRadiusValue(Context context) {
        Float value = Utility.toPixel(context, radius);
        // 0, meaning square corners, when no radius is given.
        return value == null ? 0 : value;
    }

    public Integer getBackgroundColorValue() {
        return Utility.parseColor(backgroundColor);
    }

    /** 0 to 255; fully opaque when not given. */
    public int getOpacity() {
        return opacity == null ? 255 : opacity;
    }

    /** Rotations around x, y and (in plane) z in degrees. */
    public float[] getRotate3d() {
        // Returns the stored array itself, so changes to it change the element. Without a value,
        // each call returns a new array of zeros.
        return rotate3d == null ? new float[3] : rotate3d;
    }

    public void setRotate3d(float[] rotate3d) {
        this.rotate3d = rotate3d;
    }

    public float[] getScale2d() {
        // Unscaled [1, 1] when not given. Otherwise returns the stored array itself.
        return scale2d == null ? new float[]{1, 1} : scale2d;
    }
}
