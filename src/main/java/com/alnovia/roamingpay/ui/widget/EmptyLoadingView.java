/*
 * Container that shows either a loading child or an empty-state child and hides itself when
 * neither is visible. showLoading and showEmpty hide each other when one is turned on, and the
 * container becomes gone only when both children are gone. showEmptyState fills in the title and
 * icon and picks the bottom margin for a text-only or an icon layout.
 */
package com.alnovia.roamingpay.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.alnovia.roamingpay.R;
import com.meizu.common.widget.EmptyView;

public class EmptyLoadingView extends RelativeLayout {

    /**
     * Found in onFinishInflate, so the show methods must be called only after the layout holding
     * these ids has been inflated.
     */
    private View loadingView;
    private EmptyView emptyView;

    private int textBottomMargin;
    private int iconBottomMargin;

    public EmptyLoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        textBottomMargin = getResources().getDimensionPixelSize(R.dimen.empty_view_margin_bottom_text_only);
        iconBottomMargin = getResources().getDimensionPixelSize(R.dimen.empty_view_margin_bottom_with_icon);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        loadingView = findViewById(R.id.rp_loading_view);
        emptyView = findViewById(R.id.rp_empty_view);
    }

    private void updateBottomMargin(boolean isTextOnly) {
        // Changes the existing params object in place.
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) emptyView.getLayoutParams();
        lp.bottomMargin = isTextOnly ? textBottomMargin : iconBottomMargin;
    }

    public void setContainerVisible(boolean visible) {
        setVisibility(visible ? VISIBLE : GONE);
    }

    /**
     * loadingView is made visible before showEmpty(false) runs, so that call sees a visible loader
     * and does not hide the container.
     */
    public void showLoading(boolean visible) {
        loadingView.setVisibility(visible ? VISIBLE : GONE);
        if (visible) {
            showEmpty(false);
            setContainerVisible(true);
        } else {
            if (emptyView.getVisibility() == GONE) {
                setContainerVisible(false);
            }
        }
    }

    /**
     * Likewise emptyView is visible before showLoading(false) runs; hiding the empty view also
     * clears its image.
     */
    public void showEmpty(boolean visible) {
        emptyView.setVisibility(visible ? VISIBLE : GONE);
        if (visible) {
            showLoading(false);
            setContainerVisible(true);
        } else {
            emptyView.setImageDrawable(null);
            if (loadingView.getVisibility() == GONE) {
                setContainerVisible(false);
            }
        }
    }

    public void showEmptyState(CharSequence title, int iconResId) {
        showEmpty(true);
        emptyView.setTitle(title);
        // Any id of 0 or below clears the image, but the text-only margin is chosen only for
        // exactly 0, so a negative id gets the icon margin.
        if (iconResId > 0) {
            emptyView.setImageResource(iconResId);
        } else {
            emptyView.setImageDrawable(null);
        }
        updateBottomMargin(iconResId == 0);
    }
}
