/*
 * Stand-in for the vendor's support UI library's LayerAniViewPager (outside code): a ViewPager whose
 * pages may hold layers that shift sideways as their page moves (a parallax). Each layer has a
 * range: its offset at page position -1 and at +1; at 0 it is midway.
 */
package flyme.support.v4.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewParent;

import java.util.LinkedHashMap;
import java.util.Map;

public class LayerAniViewPager extends ViewPager {
    private boolean layerAniEnabled;
    private final Map<View, float[]> layers = new LinkedHashMap<>();
    private final Map<View, View> layerPages = new LinkedHashMap<>();

    public LayerAniViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setEnableLayerAni(boolean enabled) {
        layerAniEnabled = enabled;
        if (!enabled) {
            for (View layer : layers.keySet()) {
                layer.setTranslationX(0);
            }
        }
    }

    /** Drops the layer and puts it back in place. */
    public void resetLayerAnimation(View layer, View pageContent) {
        layers.remove(layer);
        layerPages.remove(layer);
        layer.setTranslationX(0);
    }

    /** Sets the layer's range (offsets at page positions -1 and +1) and applies it. */
    public void updateLayerAnimation(View layer, View pageContent, float from, float to) {
        layers.put(layer, new float[]{from, to});
        layerPages.put(layer, pageContent);
        updateLayers();
    }

    public void release() {
        for (View layer : layers.keySet()) {
            layer.setTranslationX(0);
        }
        layers.clear();
        layerPages.clear();
    }

    @Override
    protected void onPageScrolled(int position, float offset, int offsetPixels) {
        super.onPageScrolled(position, offset, offsetPixels);
        updateLayers();
    }

    private void updateLayers() {
        int width = getMeasuredWidth() - getPaddingLeft() - getPaddingRight();
        if (!layerAniEnabled || width <= 0) {
            return;
        }
        for (Map.Entry<View, float[]> entry : layers.entrySet()) {
            View page = pageOf(layerPages.get(entry.getKey()));
            if (page == null) {
                continue;
            }
            float pos = (page.getLeft() - getScrollX() - getPaddingLeft()) / (float) width;
            pos = Math.max(-1f, Math.min(1f, pos));
            float[] range = entry.getValue();
            entry.getKey().setTranslationX(range[0] + (range[1] - range[0]) * (pos + 1) / 2);
        }
    }

    /** The direct child of this pager that holds the view, or null. */
    private View pageOf(View view) {
        View current = view;
        while (current != null) {
            ViewParent parent = current.getParent();
            if (parent == this) {
                return current;
            }
            current = parent instanceof View ? (View) parent : null;
        }
        return null;
    }
}
