/*
 * Stand-in for the vendor's support UI library's DecorToolbar (outside code): what a decor action bar
 * asks of the bar view that shows its title, home button, custom view and embedded tabs.
 */
package flyme.support.v7.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.view.ViewPropertyAnimatorCompat;
import android.view.View;

public interface DecorToolbar {
    Context getContext();

    View getView();

    CharSequence getTitle();

    void setTitle(CharSequence title);

    void setSubtitle(CharSequence subtitle);

    int getDisplayOptions();

    void setDisplayOptions(int options);

    void setHomeButtonEnabled(boolean enabled);

    void setIcon(Drawable icon);

    void setIcon(int resId);

    void setCustomView(View view);

    int getNavigationMode();

    void setNavigationMode(int mode);

    int getDropdownSelectedPosition();

    void setDropdownSelectedPosition(int position);

    void setEmbeddedTabView(ScrollingTabContainerView tabView);

    MzActionBarTabContainer getTabContainer();

    void setCollapsible(boolean collapsible);

    boolean hasExpandedActionView();

    void collapseActionView();

    void setProgressStyle(int style);

    ViewPropertyAnimatorCompat animateToVisibility(int visibility, long duration);
}
