package com.meizu.ptrpullrefreshlayout.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import flyme.support.v7.widget.RecyclerView;

/**
 * Adapter whose last item is a "loading more" footer under the content items. The footer is a
 * RelativeLayout with a progress spinner in its middle; it starts hidden.
 */
public abstract class FooterAdapter extends RecyclerView.a_2 {
    private final RelativeLayout footerView;

    public FooterAdapter(Context context) {
        footerView = new RelativeLayout(context);
        // 48 dp in pixels, e.g. density 2.0 gives a 96 px tall footer.
        int height = (int) (48 * context.getResources().getDisplayMetrics().density);
        footerView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
        ProgressBar progress = new ProgressBar(context);
        // The spinner is a square half the footer's height, e.g. 48 px in a 96 px footer.
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(height / 2, height / 2);
        lp.addRule(RelativeLayout.CENTER_IN_PARENT);
        footerView.addView(progress, lp);
        footerView.setVisibility(View.GONE);
    }

    /** Number of content items, without the footer. */
    public abstract int getContentItemCount();

    /** The view of the content item at the position. */
    public abstract View onCreateContentView(ViewGroup parent, int position);

    public View getFooterView() {
        return footerView;
    }

    @Override
    public int getItemCount() {
        // The footer is always counted, so zero content items still give a count of 1, with the
        // footer at position 0.
        return getContentItemCount() + 1;
    }

    @Override
    public View onCreateItemView(ViewGroup parent, int position) {
        if (position == getContentItemCount()) {
            // The one footer view is reused, so it is taken off any former parent first; Android
            // will not add a view that already has a parent.
            if (footerView.getParent() instanceof ViewGroup) {
                ((ViewGroup) footerView.getParent()).removeView(footerView);
            }
            return footerView;
        }
        return onCreateContentView(parent, position);
    }
}
