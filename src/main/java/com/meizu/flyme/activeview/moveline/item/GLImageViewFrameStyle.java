/*
 * Frame style for GL image views that adds blur, wave and aperture to the view properties handled
 * by the base class. Values for those three keys go into the inherited value map, and every key,
 * GL or not, is still passed on to the base class. Blur reports a float value type, and any other
 * key takes its type from the base class.
 */
package com.meizu.flyme.activeview.moveline.item;

import android.util.Log;

import java.util.Set;

public class GLImageViewFrameStyle extends ViewFrameStyle {

    GLImageViewFrameStyle(){
        super();
    }
    @Override
    public Set<String> getUpdateProperties() {
        return mToUpdateStyles;
    }

    @Override
    public Object getPropertyValue(String key) {
        return mStyleValueMap.get(key);
    }
    @Override
    public PropertyValueType getPropertyValueType(String key){
        if (key.equals(GLImageViewTweenItem.BLUR)){
            return  PropertyValueType.FLOAT;
        }else {
            return super.getPropertyValueType(key);
        }
    }

    @Override
    public void setPropertyValue(String key, Object value) {
        // Values for the three GL keys are stored before the base class sees them. A
        // ClassCastException from the base call is only logged, so the stored value stays in the
        // map.
        try {
            switch (key) {
                case GLImageViewTweenItem.BLUR:
                case GLImageViewTweenItem.WAVE:
                case GLImageViewTweenItem.APERTURER:
                    mStyleValueMap.put(key, value);
                    break;

            }
            super.setPropertyValue(key, value);
        }catch (ClassCastException e){
            Log.e("moveline", "the value type of the property " + key + " is illegal:" + e.getMessage());
        }
    }
}
