/*
 * Tab strip above a ViewPager whose pages are caller-supplied views wrapped in a container layout.
 * addTab creates the tabs and records how many there are; notifyData is then called once per tab,
 * and when that count is reached it applies the position requested by setCurrentItem and refreshes
 * the adapter. Tab selection scrolls the pager, and pager scrolling moves and selects the tab, so
 * the two stay in step. Position changes and page creation or removal are sent to the registered
 * listener as named events carrying a "position" entry.
 */
package com.meizu.creator.commons.extend.component.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.meizu.creator.commons.R;
import com.meizu.creator.commons.extend.data.TabParams;
import com.meizu.creator.commons.utils.ColorUtil;

import flyme.support.v4.view.ViewPager;
import flyme.support.v7.app.ActionBar;
import flyme.support.v7.widget.AloneTabContainer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FmTabView extends LinearLayout {
    private Context mContext;
    private AloneTabContainer mAloneTabContainer; //tabs
    private ViewPager mViewPager;
    private PagerAdapter mPagerAdapter;
    private onTabCallBackListener mTabCallBackListener = null;
    /**
     * Same list object the adapter reads, so adding or clearing here changes the pages once the
     * adapter is notified.
     */
    private ArrayList<View> mViewPagerData = null;
    /**
     * Number of tabs from the last addTab call; notifyData compares its call count against this.
     */
    private int mTabSize = 0;
    private int mNotifyCount = 0;
    private int mTabCurPosition = 0;
    /**
     * Last pager scroll state; 0 is the idle state, which gates reselect events.
     */
    private int mPageScrollState = 0;
    private View mView;
    /**
     * Requested start page, -1 when none; applied only in notifyData.
     */
    private int mCurrentPosition = -1;

    public interface onTabCallBackListener {
        void fireEvent(String eventName, Map<String, Object> data);
    }

    /**
     * Wraps the view in a freshly inflated container so the pager always adds and removes the
     * wrapper, never the caller's view directly.
     */
    public void addData(View view) {
        View container = LayoutInflater.from(mContext).inflate(R.layout.view_container, null);
        LinearLayout fl = (LinearLayout) container.findViewById(R.id.container);
        fl.addView(view);
        mViewPagerData.add(container);
        mPagerAdapter.notifyDataSetChanged();
    }

    public void clear() {
        mViewPagerData.clear();
        mPagerAdapter.notifyDataSetChanged();
    }

    /**
     * tabs数据创建完毕后的通知回调
     */
    public void notifyData() {
        // The count is not reset, so only the call that brings it to exactly mTabSize acts: with 3
        // tabs, the third call sets the pending position, if valid, and refreshes the adapter.
        mNotifyCount++;
        if (mNotifyCount == mTabSize) {
            if (mCurrentPosition != -1 && mCurrentPosition < mTabSize) {
                mViewPager.setCurrentItem(mCurrentPosition);
            }
            mPagerAdapter.notifyDataSetChanged();
        }
    }

    public void setContainer(TabParams.container c) {
        mAloneTabContainer.setPadding(c.getTabpaddingLeft(), c.getTabpaddingTop(), c.getTabpaddingRight(), c.getTabpaddingBottom());
        mViewPager.setPadding(c.getViewpagepaddingLeft(), c.getViewpagepaddingTop(), c.getViewpagepaddingRight(), c.getViewpagepaddingBottom());
    }

    /**
     * Color.parseColor throws IllegalArgumentException on a color string it cannot parse. Selected
     * and unselected colors are combined into one state list for the tab text, and a min width of
     * 0 leaves the tab's default width.
     */
    public void addTab(List<TabParams.tabs> tabs) {
        mTabSize = tabs.size();
        for (TabParams.tabs tab : tabs) {
            ActionBar.Tab tabItem = mAloneTabContainer.newTab();

            int textSelect = Color.parseColor(tab.getTextSelectColor());
            int unSelect = Color.parseColor(tab.getTextunSelectColor());

            ColorStateList textColor = ColorUtil.createColorStateList(unSelect, textSelect, textSelect, unSelect);
            tabItem.setTextColor(textColor);
            mAloneTabContainer.addTab(
                    tabItem
                            .setText(tab.getText())
                            .setTabListener(mTabListener));
            tabItem.setHorizontalPadding(tab.getPaddingStart(), tab.getPaddingEnd());
            if (tab.getMinWidth() != 0) {
                tabItem.setMinWidth(tab.getMinWidth());
            }
        }

    }

    /**
     * Only stores the position; notifyData applies it once all tabs have been notified.
     */
    public void setCurrentItem(int post) {
        this.mCurrentPosition = post;

    }

    public void setPageLimit(int post) {
        mViewPager.setOffscreenPageLimit(post);
    }

    public FmTabView(Context context) {
        super(context);
        this.mContext = context;
        setOrientation(VERTICAL);
        initView();
    }

    public void setTabListener(onTabCallBackListener callBackListener) {
        this.mTabCallBackListener = callBackListener;
    }

    /**
     * The adapter is built around mViewPagerData itself, so the list must exist before the adapter
     * is created.
     */
    protected void initView() {
        mViewPagerData = new ArrayList<View>();
        mView = LayoutInflater.from(mContext).inflate(R.layout.view_tab_viewpager, this);
        mAloneTabContainer = (AloneTabContainer) mView.findViewById(R.id.scrollingTabContainer);
        mViewPager = (ViewPager) mView.findViewById(R.id.viewpager);
        mViewPager.addOnPageChangeListener(new ViewPagerOnPagerChangeListener());
        mPagerAdapter = new ViewPagerAdapter(mViewPagerData);
        mViewPager.setAdapter(mPagerAdapter);
    }

    private ActionBar.TabListener mTabListener = new ActionBar.TabListener() {

        @Override
        public void onTabSelected(ActionBar.Tab tab) {
            try {
                int position = tab.getPosition();
                // Exceptions from the scroll are caught and printed so a bad tab position does not
                // propagate out of the tab callback.
                mViewPager.smoothScrollToItem(position, 288);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onTabUnselected(ActionBar.Tab tab) {
        }

        @Override
        public void onTabReselected(ActionBar.Tab tab) {
            // Reselecting a tab reports its position again, but only while the pager is idle, so a
            // tap during a scroll sends no event.
            mTabCurPosition = tab.getPosition();
            if (mPageScrollState == 0) {
                onfireEvent("tabPosition", mTabCurPosition);
            }
        }
    };

    public class ViewPagerOnPagerChangeListener implements ViewPager.OnPageChangeListener {
        /**
         * Last position reported through the tabPosition event; starting at 0 means settling on
         * the first page initially reports nothing.
         */
        int lastPosition = 0;

        @Override
        public void onPageScrolled(int position, float positionOffset,int positionOffsetPixels) {
            try {
                // Keeps the tab indicator following the pager's drag offset.
                mAloneTabContainer.setScrollPosition(position,positionOffset,positionOffsetPixels);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onPageSelected(int position) {
            try {
                // Recorded here and reported later, when scrolling settles, rather than on
                // selection.
                mTabCurPosition = position;

                mAloneTabContainer
                        .selectTab(mAloneTabContainer.getTabAt(position));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            mPageScrollState = state;
            // Fires once per settled change: swiping from page 0 to 2 selects 2, then the idle
            // state sends tabPosition with 2 and remembers it, so settling on 2 again sends
            // nothing.
            if (state == 0 && lastPosition != mTabCurPosition) {
                lastPosition = mTabCurPosition;
                onfireEvent("tabPosition", mTabCurPosition);
            }
        }
    }

    /**
     * tab的数据适配器
     */
    public class ViewPagerAdapter extends PagerAdapter {
        private ArrayList<View> viewPagerData;

        public ViewPagerAdapter(ArrayList<View> views) {
            viewPagerData = views;
        }

        @Override
        public int getCount() {
            return viewPagerData.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Pages are keyed by the view itself, matching what instantiateItem returns.
            return view == object;
        }

        @Override
        public int getItemPosition(Object object) {
            // A view no longer in the list gets POSITION_NONE, which makes the pager remove it on
            // the next notifyDataSetChanged, as after clear.
            int index = viewPagerData.indexOf(object);
            return index >= 0 ? index : POSITION_NONE;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Each creation and removal of a page is reported to the listener with that page's
            // position.
            container.addView(viewPagerData.get(position));
            onfireEvent("instantiateItem", position);
            return viewPagerData.get(position);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
            onfireEvent("destroyItem", position);
        }
    }

    /**
     * 通过回调派发带位置参数的事件
     */
    public void onfireEvent(String type, int position) {
        // Builds a one-entry map under "position"; the event is dropped if no listener is set.
        Map<String, Object> params = new HashMap<>(1);
        params.put("position", position);
        if (mTabCallBackListener != null) {
            mTabCallBackListener.fireEvent(type, params);
        }
    }

    /**
     * Empties the page list shared with the adapter.
     */
    public void destroy() {
        if (mViewPagerData != null) {
            mViewPagerData.clear();
        }
    }

}
