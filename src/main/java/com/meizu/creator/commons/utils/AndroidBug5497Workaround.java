/*
 * Attaches to an activity's first content child and checks it on every global layout pass. While
 * something covers more than a quarter of the window, the child's height is set to the visible
 * height; otherwise it goes back to MATCH_PARENT. The instance lives on only through the listener
 * it registers, which is why assistActivity returns nothing.
 */
package com.meizu.creator.commons.utils;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

/**
 * In a full-screen window the content does not shrink when the soft keyboard shows; this resizes the
 * content view to the visible part of the window.
 */
public class AndroidBug5497Workaround {
    private final View mChildOfContent;
    private final ViewGroup.LayoutParams mLayoutParams;
    private int mUsableHeightPrevious;

    public static void assistActivity(Activity activity) {
        new AndroidBug5497Workaround(activity);
    }

    private AndroidBug5497Workaround(Activity activity) {
        FrameLayout content = (FrameLayout) activity.findViewById(android.R.id.content);
        mChildOfContent = content.getChildAt(0);
        mLayoutParams = mChildOfContent == null ? null : mChildOfContent.getLayoutParams();
        if (mChildOfContent != null) {
            mChildOfContent.getViewTreeObserver().addOnGlobalLayoutListener(
                    new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            possiblyResizeChildOfContent();
                        }
                    });
        }
    }

    private void possiblyResizeChildOfContent() {
        Rect r = new Rect();
        mChildOfContent.getWindowVisibleDisplayFrame(r);
        // Uses the visible frame's bottom edge, not its height, so space taken by a status bar at
        // the top still counts as usable.
        int usableHeight = r.bottom;
        if (usableHeight != mUsableHeightPrevious) {
            int full = mChildOfContent.getRootView().getHeight();
            int hidden = full - usableHeight;
            // For example, a 2000 px root with usable height 1200 gives hidden 800 > 500, so the
            // height becomes 1200. Usable 1900 gives hidden 100, which is treated as no keyboard,
            // so the height is MATCH_PARENT.
            mLayoutParams.height = hidden > full / 4 ? full - hidden : ViewGroup.LayoutParams.MATCH_PARENT;
            mChildOfContent.requestLayout();
            // Remembering the value keeps the requestLayout from triggering another resize on the
            // next layout pass.
            mUsableHeightPrevious = usableHeight;
        }
    }
}
