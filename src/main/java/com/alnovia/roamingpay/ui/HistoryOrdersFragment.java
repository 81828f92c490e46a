/*
 * Hosts three paged tabs of history orders and decides which one shows first. updateForRoamingType
 * builds the three list fragments once and puts them in a fixed array that the pager adapter
 * reads. It then wires the pager and tab strip and asks the main and/or overseas
 * HistoryOrderManager to load, passing ordersListener. Tab taps go through selectTab, and page
 * changes are forwarded to the tab strip. Once both managers report a result or a local error,
 * ordersListener moves away from an empty first tab, unless a non-first tab was already chosen.
 */
package com.alnovia.roamingpay.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alnovia.roamingpay.R;
import com.alnovia.roamingpay.area.ContentLoader;
import com.alnovia.roamingpay.area.HistoryOrderManager;
import com.alnovia.roamingpay.util.LogUtils;

import flyme.support.v4.view.ViewPager;
import flyme.support.v7.app.ActionBar;
import flyme.support.v7.widget.AloneTabContainer;

public class HistoryOrdersFragment extends Fragment {

    /**
     * Set by selectTab to true for any index other than 0, whether the user or ordersListener
     * chose it.
     */
    private boolean nonDefaultTab; // 用来记录Tab是否有切换操作，如果有就不再切换
    private static String TAG = "HistoryOrdersFragment";
    private HistoryOrdersListFragment unusedTab;
    private HistoryOrdersListFragment usedTab;
    private HistoryOrdersListFragment unavailableTab;
    /**
     * Fixed at length 3 and never null, so the adapter always reports three pages; slots stay null
     * until fillTabArray runs.
     */
    private HistoryOrdersListFragment[] tabFragments = new HistoryOrdersListFragment[3];
    private ViewPager viewPager;
    private AloneTabContainer tabContainer;
    private View rootView;
    /**
     * Copied into each tab fragment when it is created, so it must be set before the first
     * updateForRoamingType.
     */
    private int suiteSubType;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflated without a parent; the returned view is the one the framework attaches.
        rootView = View.inflate(inflater.getContext(), R.layout.history_orders_fragment, null);
        LogUtils.debug(TAG, "onCreateView()... ");
        return rootView;
    }

    @Override
    public void onDestroyView() {
        LogUtils.debug(TAG, "onDestroyView()... ");
        super.onDestroyView();
        // The listener is removed from both managers, whichever ones updateForRoamingType actually
        // used.
        HistoryOrderManager.getMain().removeListener(ordersListener);
        HistoryOrderManager.getOverseas().removeListener(ordersListener);
    }

    public void setSuiteSubType(final int suiteSubType) {
        this.suiteSubType = suiteSubType;
    }

    public void updateForRoamingType(int roamingType) {
        LogUtils.debug(TAG, "update() roamingType= " + roamingType);

        // Order matters: the array must be filled before initViews creates the adapter that reads
        // it.
        createTabFragments(roamingType);
        fillTabArray();
        initViews();

        // Type 1 loads only overseas orders and type 0 only main orders; any other value, such as
        // the activity's default 9, loads both.
        if (roamingType == 1) {
            HistoryOrderManager.getOverseas().getOrLoad(ordersListener);
        } else if (roamingType == 0) {
            HistoryOrderManager.getMain().getOrLoad(ordersListener);
        } else {
            HistoryOrderManager.getMain().getOrLoad(ordersListener);
            HistoryOrderManager.getOverseas().getOrLoad(ordersListener);
        }
    }

    private void initViews() {
        // The null checks make pager and tab setup happen once, so repeated calls add no second
        // adapter or duplicate tabs.
        if (viewPager == null) {
            viewPager = (ViewPager) rootView.findViewById(R.id.viewpager);
            viewPager.setAdapter(new TabPagerAdapter(getChildFragmentManager()));
            viewPager.a(new PageChangeListener());
        }
        if (tabContainer == null) {
            tabContainer = (AloneTabContainer) rootView.findViewById(R.id.scrollingTabContainer);
            // Tabs are added in the same order as tabFragments (not used, used, unavailable), so a
            // tab's index matches its page.
            tabContainer.a(
                    tabContainer.a().a("未使用").a(tabListener));
            tabContainer.a(
                    tabContainer.a().a("已使用").a(tabListener));
            tabContainer.a(
                    tabContainer.a().a("不可用").a(tabListener));
        }

    }

    private void createTabFragments(int roamingType) {
        // Each tab is created only on the first call, with that call's roamingType; later calls
        // with another type keep the existing fragments. The second argument (3, 4, 2) differs per
        // tab and is passed through unchanged.
        if (unusedTab == null) {
            unusedTab = HistoryOrdersListFragment.newInstance(roamingType, 3);
            unusedTab.setSuiteSubType(suiteSubType);
        }
        if (usedTab == null) {
            usedTab = HistoryOrdersListFragment.newInstance(roamingType, 4);
            usedTab.setSuiteSubType(suiteSubType);
        }
        if (unavailableTab == null) {
            unavailableTab = HistoryOrdersListFragment.newInstance(roamingType, 2);
            unavailableTab.setSuiteSubType(suiteSubType);
        }
    }

    private void fillTabArray() {
        tabFragments[0] = unusedTab;
        tabFragments[1] = usedTab;
        tabFragments[2] = unavailableTab;
    }

    private class TabPagerAdapter extends FragmentStatePagerAdapter {

        public TabPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            Fragment fragment = null;
            // Returns null for a slot that fillTabArray has not set yet.
            if (tabFragments != null) {
                fragment = tabFragments[position];
            }
            return fragment;
        }

        @Override
        public int getCount() {
            int size = 0;
            if (tabFragments != null) {
                size = tabFragments.length;
            }
            return size;
        }
    }

    public class PageChangeListener implements ViewPager.f {

        @Override
        public void onPageScrolled(int position, float v, int i1) {
            // Passes the scroll arguments to the tab strip unchanged.
            tabContainer.a(position, v, i1);
        }

        @Override
        public void onPageSelected(int position) {
            // Keeps the tab strip tied to the newly selected page index.
            tabContainer.b(tabContainer.a(position));
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    }

    private ContentLoader.EmptyContentListener ordersListener = new ContentLoader.EmptyContentListener() {
        @Override
        public void onStatus(HistoryOrderManager manager) {
            // Automatic switching stops once a non-first tab has been chosen.
            if (!nonDefaultTab) {
                final HistoryOrderManager main = HistoryOrderManager.getMain();
                final HistoryOrderManager os = HistoryOrderManager.getOverseas();
                // Both managers must be settled, each with a load result or a local error. For
                // example, if main has a result but overseas is still loading, nothing changes
                // yet.
                final boolean ordersLoaded = (main.isLocalError() || main.hasLoadResult())
                        && (os.isLocalError() || os.hasLoadResult());

                LogUtils.debug(TAG, "onHistoryOrdersChange ordersLoaded: " + ordersLoaded);

                if (ordersLoaded) {
                    HistoryOrdersListFragment page1 = tabFragments[0];
                    HistoryOrdersListFragment page2 = tabFragments[1];
                    HistoryOrdersListFragment page3 = tabFragments[2];
                    // When the first tab has content it stays selected. Otherwise the second tab
                    // is tried before the third, and if all three are empty no switch happens.
                    if (page1 != null && page1.hasContent()) {
                    } else {
                        LogUtils.debug(TAG, "onHistoryOrdersChange tab1 no content");
                        if (page2 != null && page2.hasContent()) {
                            LogUtils.debug(TAG, "onHistoryOrdersChange tab2 has content");
                            selectTab(1);
                        } else if (page3 != null && page3.hasContent()) {
                            LogUtils.debug(TAG, "onHistoryOrdersChange tab3 has content");
                            selectTab(2);
                        }
                    }

                }
            }
        }
    };
    private ActionBar.a_2 tabListener = new ActionBar.a_2() {
        @Override
        public void onTabSelected(ActionBar.h tab) {
            //用户点击Tab，通过position来切换
            int position = tab.a();
            // Taps go through selectTab, which also records whether the chosen tab is the first.
            selectTab(position);
        }

        @Override
        public void onTabUnselected(ActionBar.h h) {

        }

        @Override
        public void onTabReselected(ActionBar.h h) {

        }
    };

    private void selectTab(int position) {
        // For example, selectTab(1) sets the flag and blocks later automatic switching, while
        // selectTab(0) clears it so a later status callback may switch again.
        nonDefaultTab = position >= 0 && position != 0;
        // The pager is moved only when the index differs from its current page.
        if (viewPager != null && position != viewPager.getCurrentItem()) {
            viewPager.a(position, 288);
        }
    }

}
