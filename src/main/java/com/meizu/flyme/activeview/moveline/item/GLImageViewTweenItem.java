/*
 * Tween item that drives a GLImageView held through a weak reference. updateProperty lets the base
 * class handle each key first, then forwards blur, wave and aperture values to the view.
 * getPropertyValue reads those three values back from the view and sends other keys to the base
 * class. buildFrameStyle supplies the matching GLImageViewFrameStyle. Once the target view has
 * been garbage collected, updates do nothing and reads return null.
 */
package com.meizu.flyme.activeview.moveline.item;

import android.view.View;

import com.meizu.flyme.activeview.elements.GLImageView;
import com.meizu.flyme.activeview.json.ApertureData;
import com.meizu.flyme.activeview.json.WaveData;

import java.lang.ref.WeakReference;

public class GLImageViewTweenItem extends ViewTweenItem {
    public static final String BLUR = "blur";
    public static final String WAVE = "wave";
    public static final String APERTURER = "aperture";

    public GLImageViewTweenItem(View target){
        super(target);
    }

    @Override
    public void updateProperty(String key, Object value, float deltaProgress) {
        super.updateProperty(key, value, deltaProgress);
        View target = mTarget.get();
        if (target == null) {
            return;
        }
        if (target instanceof GLImageView) {
            switch (key){
                // The value must be a Float; any other type throws ClassCastException here, since
                // this method catches nothing.
                case BLUR:
                    ((GLImageView) target).setBlur ((Float) value);
                    break;
                case WAVE:
                    // An Object[] is read as a start and end pair at indexes 0 and 1, with
                    // deltaProgress passed alongside. A lone WaveData is used as both start and
                    // end, and any other type is ignored.
                    if(value instanceof Object[]){
                        Object[] waveDataArray = (Object[]) value;
                        ((GLImageView) target).setStartEndWaveData((WaveData) (waveDataArray[0]), (WaveData) (waveDataArray[1]), deltaProgress);
                    }else if(value instanceof WaveData){
                        ((GLImageView) target).setStartEndWaveData((WaveData) value, (WaveData) value, deltaProgress);
                    }
                    break;
                case APERTURER:
                    // Same handling as wave: an Object[] gives start and end at indexes 0 and 1, a
                    // single ApertureData serves as both, and other types are skipped.
                    if(value instanceof Object[]){
                        Object[] apertureDataArray =(Object[]) value;
                        ((GLImageView) target).setStartEndApertureData((ApertureData) (apertureDataArray[0]), (ApertureData) (apertureDataArray[1]), deltaProgress);
                    }else if(value instanceof ApertureData){
                        ((GLImageView) target).setStartEndApertureData((ApertureData) value, (ApertureData) value, deltaProgress);
                    }
                    break;
            }

        }
    }

    @Override
    public Object getPropertyValue(String key) {
        View target = mTarget.get();
        if (target == null) {
            return null;
        }
        if (target instanceof GLImageView) {
            switch (key){
                case BLUR: return ((GLImageView) target).getBlur();
                case WAVE: return ((GLImageView) target).getWaveData();
                case APERTURER: return ((GLImageView) target).getAperture();
            }
        }
        // Reached for non-GL targets and for keys other than the three GL ones.
        return super.getPropertyValue(key);
    }
    @Override
    public FrameStyle buildFrameStyle(){
        return new GLImageViewFrameStyle();
    }

    @Override
    public void setTarget(View target) {
        // Replaces the held reference, so later updates go to the new view, and the view can still
        // be garbage collected.
        this.mTarget = new WeakReference<>(target);
    }

}
