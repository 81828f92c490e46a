/*
 * Holds a GLImageRender that draws a bitmap with wave, aperture and blur effects on a TextureView.
 * Callers pass start and end keyframes with a fraction; the view scales them by mScalRate, passes
 * them to the render, and keeps the end keyframe for later reads. The render must be set through
 * setSurfaceTextureListener before any setter, since only getBlur checks it for null.
 */
package com.meizu.flyme.activeview.elements;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.TextureView;

import com.meizu.flyme.activeview.json.ApertureData;
import com.meizu.flyme.activeview.json.WaveData;
import com.meizu.flyme.activeview.texture.GLImageRender;

@SuppressWarnings("ALL")
public class GLImageView extends TextureView {
    private GLImageRender mGlImageRender = null;
    /**
     * Last end keyframes accepted; the getters return these, not the blended values.
     */
    private ApertureData mEndApertureData;
    private WaveData mEndWaveData;
    /**
     * Multiplier passed when converting keyframe positions; 1.0 by default.
     */
    private float mScalRate = 1.0f;

    public GLImageView(Context context) {
        this(context, null);
    }

    public GLImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GLImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Keeps the render for the effect setters and also registers it as the surface listener.
     */
    public void setSurfaceTextureListener(GLImageRender render) {
        mGlImageRender = render;
        super.setSurfaceTextureListener(render);
    }

    public void setScalRate(float scalRate) {
        this.mScalRate = scalRate;
    }

    /**
     * Null start or end data is ignored and leaves the stored end keyframe unchanged.
     */
    public void setStartEndWaveData(WaveData startWaveData, WaveData endWaveData, float fractionValue) {
        if (startWaveData == null || endWaveData == null)
            return;
        mEndWaveData = endWaveData;
        mGlImageRender.setPoints(startWaveData.getEndCellsValue(getContext(), mScalRate), endWaveData.getEndCellsValue(getContext(), mScalRate), fractionValue);
    }

    public void setStartEndApertureData(ApertureData startApertureData, ApertureData endApertureData, float fractionValue) {
        if (startApertureData == null || endApertureData == null)
            return;
        this.mEndApertureData = endApertureData;
        float startR = startApertureData.getR();
        float endR = endApertureData.getR();

        float[] startC = startApertureData.getCenterLocation(getContext(), mScalRate);
        float[] endC = endApertureData.getCenterLocation(getContext(), mScalRate);
        // The radius and each centre coordinate are blended linearly: start radius 10, end radius
        // 30 and fraction 0.25 give 15.
        mGlImageRender.setApertureData(getFractionValue(startR, endR, fractionValue), new float[]{
                getFractionValue(startC[0], endC[0], fractionValue),
                getFractionValue(startC[1], endC[1], fractionValue)});
    }

    public void setBlur(float blurValue) {
        mGlImageRender.setBlur(blurValue);
    }


    /**
     * Without a render it reports 0 instead of failing.
     */
    public float getBlur() {
        if (mGlImageRender != null)
            return mGlImageRender.getBlur();
        return 0;
    }

    public void setImageBitmap(Bitmap bitmap) {
        mGlImageRender.setImageBitmap(bitmap);
    }

    public ApertureData getAperture() {
        return mEndApertureData;
    }

    public WaveData getWaveData() {
        return  mEndWaveData;
    }

    private float getFractionValue(float start, float end, float fractionValue) {
        return start + ((end - start) * fractionValue);
    }
}
