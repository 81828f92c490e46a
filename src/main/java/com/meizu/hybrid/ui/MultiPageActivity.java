/*
 * Hosts a list of hybrid pages as ViewPager pages with matching action bar tabs, and keeps the two
 * in step. initData builds pages from the subclass's createPages and attaches the subclass's
 * adapter to the pager. onCreate then adds one tab per page and jumps to the first page flagged as
 * selected. Pager scroll and selection events are forwarded to the action bar, and the tab
 * callback a moves the pager, so either control can drive the other. Back and home presses go only
 * to the first fragment logic, and the activity finishes when that logic does not consume them.
 */
package com.meizu.hybrid.ui;

import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;

import com.meizu.hybrid.ResourceIds;
import com.meizu.hybrid.data.HybridPage;

import flyme.support.v7.app.ActionBar;

import java.util.List;

/**
 * 多页面（类Tab），基于viewpager
 */
public abstract class MultiPageActivity extends HybridBaseActivity implements ActionBar.i {

    protected List<HybridPage> pages;
    protected ViewPager viewPager;
    /**
     * Optional tab styling; stays null unless setTabTextColor or setTabIcon is called before
     * setupActionBar runs.
     */
    private ColorStateList tabTextColor = null;
    private Drawable tabIcon = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setupActionBar reads pages, so tabs appear only if pages was filled before this point; a
        // null pages leaves the bar configured but without tabs.
        setupActionBar();
        // The null check covers the case where setupViewPager has not run yet, in which case the
        // initial page selection is skipped.
        if (null != viewPager) {
            viewPager.setCurrentItem(getSelectedPageIndex());
        }
    }

    @Override
    protected void initData() {
        // pages must be assigned before setupViewPager so that the adapter created there can use
        // it.
        pages = createPages();
        setupViewPager();
    }

    @Override
    protected int getLayoutId() {
        return ResourceIds.LayoutResources.activity_multi_page;
    }

    /**
     * 创建页面
     */
    protected abstract List<HybridPage> createPages();

    /**
     * 初始化actionBar
     */
    protected void setupActionBar() {
        final ActionBar actionBar = getSupportActionBar();
        if (null == actionBar) {
            return;
        }

        actionBar.b(true);
        actionBar.c(2); // tab 导航模式
        // The two branches set the same pair of flags in opposite ways; the title text is applied
        // only when title is non-empty.
        if (TextUtils.isEmpty(title)) {
            actionBar.c(false);
            actionBar.d(true);
        } else {
            actionBar.d(false);
            actionBar.c(true);
            actionBar.a(title);
        }
        if (null != tabIcon) {
            actionBar.c(tabIcon);
        }
        if (null == pages) {
            return;
        }
        // Tabs are added in the same order as pages, so the positions the pager reports line up
        // with tab order.
        for (HybridPage aPage : pages) {
            final ActionBar.h tab = actionBar.c().a(aPage.title).a(this);
            if(null != tabTextColor) {
                tab.a(tabTextColor);
            }
            actionBar.a(tab);
        }
    }

    /**
     * 初始化viewpager
     */
    protected void setupViewPager() {
        // Assumes the layout contains a ViewPager with this id; the cast fails otherwise.
        viewPager = (ViewPager) findViewById(ResourceIds.ViewIds.fragment_container);
        FragmentPagerAdapter adapter = createAdapter();
        viewPager.setAdapter(adapter);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            // Cached from onPageScrollStateChanged because onPageScrolled does not receive the
            // scroll state itself.
            private int scrollState = ViewPager.SCROLL_STATE_IDLE;

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                final ActionBar actionBar = getSupportActionBar();
                if (null != actionBar) {
                    actionBar.a(position, positionOffset, scrollState);
                }
            }

            @Override
            public void onPageSelected(int position) {
                final ActionBar actionBar = getSupportActionBar();
                if (null != actionBar) {
                    actionBar.b(getSupportActionBar().d(position));
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                scrollState = state;
            }
        });
    }

    /**
     * 创建adapter
     */
    protected abstract FragmentPagerAdapter createAdapter();

    /**
     * Returns the index of the first page whose selected flag is set, or 0 when pages is null or
     * no page is flagged. Example: for [A, B(selected), C(selected)] it returns 1.
     */
    private int getSelectedPageIndex() {
        if (null == pages) {
            return 0;
        }
        for (int i = 0; i < pages.size(); i++) {
            HybridPage page = pages.get(i);
            if (page.selected) {
                return i;
            }
        }
        return 0;

    }

    @Override
    public void a(ActionBar.h tab, FragmentTransaction ft) {
        if (null != viewPager) {
            viewPager.setCurrentItem(tab.a(), true);
        }
    }

    @Override
    public void b(ActionBar.h tab, FragmentTransaction ft) {

    }

    @Override
    public void c(ActionBar.h tab, FragmentTransaction ft) {

    }

    @Override
    public void onBackPressed() {
        boolean processed = false;
        // Only the first entry of fragmentLogics is consulted, even when several pages are
        // attached.
        HybridBaseActivity.FragmentLogic fragmentLogic = fragmentLogics != null ? fragmentLogics.get(0) : null;
        if (fragmentLogic != null && fragmentLogic.onBackPressed()) {
            processed = true;
        }

        if (!processed) {
            finish();
        }
    }

    @Override
    protected boolean onHomePressed() {
        boolean processed = false;
        HybridBaseActivity.FragmentLogic logic = fragmentLogics != null ? fragmentLogics.get(0) : null;
        if (logic != null) {
            processed = logic.onHomePressed();
        }
        // Only the first fragment logic gets the home press; the activity finishes unless it takes
        // it (the base handling would ask the last page too).
        if (!processed) {
            finish();
        }
        // Always reports the press as handled, whether the logic took it or the activity finished.
        return true;
    }


    /**
     * Only stores the value; it takes effect for tabs created by a later call to setupActionBar.
     */
    protected void setTabTextColor(ColorStateList color) {
        tabTextColor = color;
    }

    protected void setTabIcon(Drawable icon) {
        tabIcon = icon;
    }
}
