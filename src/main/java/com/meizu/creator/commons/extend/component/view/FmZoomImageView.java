/*
 * Feeds touches to a ScaleGestureDetector and scales the image matrix about the fingers' focus,
 * keeping the total scale between 1 and MAX_SCALE.
 */
package com.meizu.creator.commons.extend.component.view;

import android.content.Context;
import android.graphics.Matrix;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * An image the user can pinch to zoom, between its fitted size and four times that.
 */
public class FmZoomImageView extends ImageView {
    private static final float MAX_SCALE = 4f;
    private final Matrix mMatrix = new Matrix();
    private float mScale = 1f;
    private ScaleGestureDetector mDetector;

    public FmZoomImageView(Context context) {
        super(context);
        mDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // Clamps the new total scale and applies only the step from the old one: at 3.5
                // with a gesture factor of 1.5, 5.25 clamps to 4 and the step is 4 / 3.5, about
                // 1.14.
                float scale = Math.max(1f, Math.min(MAX_SCALE, mScale * detector.getScaleFactor()));
                float factor = scale / mScale;
                mScale = scale;
                // On the first pinch the current fitted matrix is copied before switching to
                // MATRIX, so zooming starts from the image as shown.
                if (getScaleType() != ScaleType.MATRIX) {
                    mMatrix.set(getImageMatrix());
                    setScaleType(ScaleType.MATRIX);
                }
                mMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                setImageMatrix(mMatrix);
                return true;
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // After destroy() the detector is null, and touches go only to the default handling.
        return mDetector != null && mDetector.onTouchEvent(event) || super.onTouchEvent(event);
    }

    public void destroy() {
        mDetector = null;
        mScale = 1f;
        mMatrix.reset();
        setImageDrawable(null);
    }
}
