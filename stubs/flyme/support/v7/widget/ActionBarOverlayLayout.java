/*
 * Stand-in for the vendor's support UI library's ActionBarOverlayLayout (outside code): the decor
 * content parent that holds the bar container above the content and tells the decor action bar
 * of window visibility changes.
 */
package flyme.support.v7.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

public class ActionBarOverlayLayout extends LinearLayout {

    public interface ActionBarVisibilityCallback {
        void onWindowVisibilityChanged(int visibility);

        void enableContentAnimations(boolean enabled);

        void showForSystem();

        void hideForSystem();

        void onContentScrollStarted();

        void onContentScrollStopped();
    }

    private ActionBarVisibilityCallback callback;
    private boolean overlayMode;
    private boolean hasNonEmbeddedTabs;
    private boolean showingForActionMode;
    private boolean hideOnContentScroll;
    private int uiOptions;

    public ActionBarOverlayLayout(Context context) {
        this(context, null);
    }

    public ActionBarOverlayLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void setActionBarVisibilityCallback(ActionBarVisibilityCallback cb) {
        callback = cb;
        if (cb != null && getWindowToken() != null) {
            cb.onWindowVisibilityChanged(getWindowVisibility());
        }
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        if (callback != null) {
            callback.enableContentAnimations(visibility == VISIBLE);
            callback.onWindowVisibilityChanged(visibility);
        }
    }

    /**
     * This only stores the flag, and the vertical LinearLayout keeps the bar container stacked
     * above the content in both modes. The support library's ActionBarOverlayLayout lays the
     * content out under the bar in overlay mode.
     */
    public void setOverlayMode(boolean overlayMode) {
        this.overlayMode = overlayMode;
    }

    public boolean isInOverlayMode() {
        return overlayMode;
    }

    public void setHasNonEmbeddedTabs(boolean hasNonEmbeddedTabs) {
        this.hasNonEmbeddedTabs = hasNonEmbeddedTabs;
    }

    public boolean hasNonEmbeddedTabs() {
        return hasNonEmbeddedTabs;
    }

    public void setShowingForActionMode(boolean showing) {
        showingForActionMode = showing;
    }

    public boolean isShowingForActionMode() {
        return showingForActionMode;
    }

    public void setHideOnContentScrollEnabled(boolean enabled) {
        hideOnContentScroll = enabled;
    }

    public boolean isHideOnContentScrollEnabled() {
        return hideOnContentScroll;
    }

    public void setUiOptions(int uiOptions) {
        this.uiOptions = uiOptions;
    }

    public int getUiOptions() {
        return uiOptions;
    }

    /** How far the bar container is moved up, in pixels. */
    public int getActionBarHideOffset() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof ActionBarContainer) {
                return (int) Math.max(0, -child.getTranslationY());
            }
        }
        return 0;
    }
}
