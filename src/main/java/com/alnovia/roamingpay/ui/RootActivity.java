/*
 * Hosts the app's two-page home screen, with a store page and an orders page, and decides which
 * page shows or whether to leave at once for another screen. Incoming intents pass through
 * handleIntent, which may hand off to a purchase screen or a rendered page and finish, or else
 * pick a tab and schedule data loading. Loader callbacks arrive on mDataListener and re-run
 * updateContentView, which keeps a tab the user already chose through mCurrentShow. A static
 * instance and resumed flag let launch() reuse a visible screen instead of starting a new one.
 */
package com.alnovia.roamingpay.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.alnovia.auth.HomeDataInfo;
import com.alnovia.auth.RemainingDataManager;
import com.alnovia.auth.UserInfo;
import com.alnovia.roamingpay.R;
import com.alnovia.roamingpay.account.FlymeEnvironment;
import com.alnovia.roamingpay.area.ContentLoader;
import com.alnovia.roamingpay.area.ContinentsList;
import com.alnovia.roamingpay.area.ContinentsLocalCache;
import com.alnovia.roamingpay.area.HistoryOrderManager;
import com.alnovia.roamingpay.area.NnwData;
import com.alnovia.roamingpay.area.Order;
import com.alnovia.roamingpay.area.RemainingData;
import com.alnovia.roamingpay.area.RoamingArea;
import com.alnovia.roamingpay.test.Tester;
import com.alnovia.roamingpay.usage.UsageLog;
import com.alnovia.roamingpay.util.LogUtils;
import com.alnovia.roamingpay.util.NotificationMgr;
import com.alnovia.roamingpay.util.OrderManager;
import com.alnovia.roamingpay.util.RoamingPayUtils;
import com.alnovia.roamingpay.util.ShortcutUtils;
import com.alnovia.roamingpay.ui.weexui.SuitesMenuPayHelper;
import com.alnovia.roamingpay.ui.weexui.WeexUiRender;
import com.alnovia.weexmanager.JsPageManager;
import com.alnovia.weexmanager.PageLauncher;

import flyme.support.v4.view.ViewPager;
import flyme.support.v7.app.ActionBar;

import org.json.JSONException;
import org.json.JSONObject;

public class RootActivity extends BaseActivity {

    /**
     * Points at the most recently created or resumed instance; onDestroy clears it only if it
     * still points at the instance being destroyed, so a newer instance is never unset by an older
     * one.
     */
    private static RootActivity sInstance = null;

    private static final int MSG_LOAD_INF = 1;
    private static final int MSG_REGISTER_NNW_STATE = 2;
    private static final int MSG_NNW_LOADED = 3;

    /**
     * True between onResume and onPause; launch() reads it together with sInstance to decide
     * whether to reuse the running screen.
     */
    private static boolean sResumed = false;

    /**
     * Holds -1 while no tab has been fixed yet, 0 for store and 1 for orders. While it is -1,
     * updateContentView is free to choose the tab from loaded data; once it is 0 or 1, later data
     * events keep that tab.
     */
    private int mCurrentShow = -1;

    /**
     * Holds the last authentication state seen, so onUserInfo can tell whether it changed.
     */
    private boolean mTopNoticeVisible = false;
    private StoreFragment mStoreFragment;
    private ViewPager mViewPager;
    private ActionBar mActionBar;
    private RootOrdersFragment mOrdersFragment;

    /**
     * Sends the user back to the store page once the IMSI stops working. It is only attached while
     * resumed and the IMSI is in use, through MSG_REGISTER_NNW_STATE.
     */
    private NnwData.ActivateListenerAdapter mNnwStateListener = new NnwData.ActivateListenerAdapter() {
        @Override
        public void onImsiStateChanged(boolean isWorking) {
            if (!isWorking) {
                if (mStoreFragment != null) {
                    showStore();
                }
            }
        }
    };

    /**
     * Re-checks the purchase hand-off whenever activation becomes possible, which may finish this
     * screen.
     */
    private NnwData.ActivatableListener mNnwReadyListener = new NnwData.ActivatableListener() {
        @Override
        public void onActivatableChanged(boolean activatable) {
            if (activatable)
                launchPurchaseIfNeeded();
        }
    };

    @SuppressLint("HandlerLeak")
    private final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // arg1 carries the forceLoad flag as 1 or 0, as set in scheduleDataLoad.
                case MSG_LOAD_INF:
                    loadDataAsync(msg.arg1 == 1);
                    break;

                case MSG_REGISTER_NNW_STATE:
                    // Registration is skipped when an MSG_NNW_LOADED is still queued, since that
                    // message swaps this listener for the ready listener.
                    if (!hasMessages(MSG_NNW_LOADED) && NnwData.getInstance().isUsingImsi()) {
                        NnwData.getInstance().addActivateListener(mNnwStateListener);
                        NotificationMgr.getInstance().disableNnwNotify();
                    }
                    break;
                case MSG_NNW_LOADED:
                    removeMessages(MSG_REGISTER_NNW_STATE);
                    NnwData.getInstance().removeActivateListener(mNnwStateListener);
                    NnwData.getInstance().addStateListener(mNnwReadyListener);
                    break;
            }
        }
    };

    @Override
    protected void loadContent(Bundle savedInstanceState) {
        super.loadContent(savedInstanceState);
        // Claims the static instance on creation as well as on resume, so launch() can find it.
        if (sInstance != this)
            sInstance = this;
        // Both page objects are created before the pager adapter, because instantiateItem hands
        // each inflated view to them.
        mStoreFragment = new StoreFragment(this);
        mOrdersFragment = new RootOrdersFragment(this);
        setContentView(R.layout.root_activity);
        mActionBar = getSupportActionBar();
        if (mActionBar != null) {
            mActionBar.a("");
        }
        mViewPager = (ViewPager) findViewById(R.id.root_activity_viewpager);
        mViewPager.setAdapter(new TabPagerAdapter());
        mViewPager.a(new NoOpPageListener());

        // Runs the launch intent's routing before the other start-up checks. It may finish the
        // activity right away.
        handleIntent();

        Tester.startTest(getApplicationContext());

        JsPageManager.refreshVersionInfo(this);
        RoamingPayUtils.checkAppUpdate(this);

        ShortcutUtils.checkShortcut();
    }

    public class NoOpPageListener implements ViewPager.f {
        @Override
        public void onPageScrollStateChanged(int state) {
        }

        @Override
        public void onPageScrolled(int position, float positionOffset,
                int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
        }
    }

    /**
     * Serves exactly two pages: position 0 is the store layout and position 1 the orders layout.
     * Each view is inflated without a parent and added to the container by hand, so destroyItem
     * and isViewFromObject can compare the view object itself.
     */
    public class TabPagerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return 2;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view = null;
            if (position == 0) {
                view = LayoutInflater.from(RootActivity.this).inflate(R.layout.store, null);
                mStoreFragment.initViews(view);
            } else if (position == 1) {
                view = LayoutInflater.from(RootActivity.this).inflate(R.layout.root_my_orders, null);
                mOrdersFragment.initViews(view);
            }
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }

    /**
     * Keys off mCurrentShow rather than the tab actually shown, so with mCurrentShow at -1 the
     * action bar is left as it was.
     */
    private void updateActionBar() {
        if (mActionBar != null) {
            switch (mCurrentShow) {
                case 0:
                    mActionBar.a(R.string.app_name);
                    mActionBar.b(false);
                    break;
                case 1:
                    mActionBar.a(R.string.my_suites);
                    mActionBar.b(true);
                    break;
            }
        }
    }

    @Override
    protected void onIntentHandled(Intent intent) {
        LogUtils.info("RootActivity", "handleNewIntent");

        super.onIntentHandled(intent);
        if (intent == null) {
            LogUtils.warn("RootActivity", "null intent");
            return;
        }
        // Stores the new intent first, because handleIntent reads it back through getIntent().
        setIntent(intent);
        handleIntent();
    }

    /**
     * Tries the steps in a fixed order, and each early return skips tab selection and data
     * loading. First comes the purchase hand-off, then deep-link handling, and only then the
     * choice of tab.
     */
    private void handleIntent() {
        Intent intent = getIntent();
        if (intent == null) {
            return;
        }

        // Launch PurchaseActivity first
        if (launchPurchaseIfNeeded()) {
            return;
        }

        if (handleViewIntent(intent))
            return;

        boolean fromSuite = false;
        // Reaches here only when handleViewIntent declined the suites action, for example with no
        // promo flag and a roaming_type other than 0 or 1, so the store is shown.
        if ("com.meizu.intent.action.TO_BUY_ROAMING_DATA_SUITES".equals(intent.getAction())) {
            showStore();
        } else {
            boolean hasOrder = OrderManager.hasActiveOrder();
            if (hasOrder) {
                if ("to_activate".equals(intent.getStringExtra("todo"))) {
                    UsageLog.logUseNotificationClick();
                }
            }

            // An intent whose "from" extra is "buySuite" opens the orders page even without an
            // active order.
            fromSuite = "buySuite".equals(getIntent()
                    .getStringExtra("from"));
            if (hasOrder || fromSuite) {
                showOrders();
            } else if ("com.meizu.intent.action.TO_BUY_GLOBAL_DATA".equals(intent.getAction())) {
                showDefault();
            }
        }

        // Forces an order reload only when the intent did not come from buySuite and the soft SIM
        // network is ready. For example, a buySuite intent always gives false.
        scheduleDataLoad(!fromSuite &&
                         RoamingPayUtils.isSoftSimNetworkReady());
    }

    /**
     * Picks the tab after data changes. A tab already fixed (0 or 1) is kept. Otherwise pending
     * orders select tab 1, and loaded orders with none pending select tab 0. If orders are still
     * loading, tab 0 is shown with defaultShowStore set, and showView then resets mCurrentShow to
     * -1 so a later load result can still switch to orders.
     */
    private void updateContentView() {
        int oldShow = mCurrentShow;
        if (oldShow < -1) oldShow = -1;

        HistoryOrderManager mainManager = HistoryOrderManager.getMain();
        HistoryOrderManager overseasManager = HistoryOrderManager.getOverseas();
        boolean hasAvailableOrders = OrderManager.hasPendingOrders();
        // Each of the two history managers counts as loaded once it either finished loading or
        // produced some load result, which includes a failed one.
        boolean ordersLoaded = (mainManager.isLoaded() || mainManager.hasLoadResult())
                && (overseasManager.isLoaded() || overseasManager.hasLoadResult());
        int newTab;
        boolean defaultShowStore = false;

        if (oldShow == 1) {
            newTab = mCurrentShow;
        } else if (oldShow == 0) {
            newTab = mCurrentShow;
        } else if (hasAvailableOrders) {
            newTab = 1;
        } else if (ordersLoaded) {
            newTab = 0;
        } else{
            newTab = 0;
            defaultShowStore = true;
        }

        if (LogUtils.verboseEnabled) {
            LogUtils.debug("RootActivity",
                "updateContentViewAfterDataLoaded() hasAvailableOrders: "
                + hasAvailableOrders + ", ordersLoaded: " + ordersLoaded
                + ", mCurrentShow: " + mCurrentShow + ", toShow: " + newTab
                + ", defaultShowStore: " + defaultShowStore);
        }
        showView(newTab, defaultShowStore);
    }

    /**
     * Hands off to NNWPurchaseActivity and finishes whenever activation is in progress or allowed.
     * It returns false without action if the activity is already finishing, so repeated callbacks
     * cannot start it twice.
     */
    private boolean launchPurchaseIfNeeded() {
        if (isFinishing()) {
            return false;
        }

        if (NnwData.getInstance().isActivatingNow() ||
            NnwData.getInstance().isOkToActivate()) {
            startActivity(new Intent(RootActivity.this, NNWPurchaseActivity.class));
            finish();
            LogUtils.info("RootActivity", "launch NNWPurchaseActivity...");
            return true;
        }
        return false;
    }

    /**
     * Returns true only when it started another screen. A true result means this activity has
     * finished, or, on the promo path, will finish once the page launch callback runs.
     */
    private boolean handleViewIntent(Intent intent) {
        String action = intent.getAction();
        if ("com.meizu.intent.action.TO_BUY_ROAMING_DATA_SUITES".equals(action)) {
            boolean viewPromo = intent.getBooleanExtra("view_promo", false);
            if (viewPromo) {
                String launchData = intent.getStringExtra("lunch_data");
                LogUtils.debug("RootActivity", "handleViewIntent() launchData:" +
                        launchData);
                String url;
                String replaced;
                try {
                    // Each "0x_" becomes "#" before parsing. The rewritten string, not only the
                    // url, is what the render intent receives later.
                    replaced = launchData.replaceAll("0x_", "#");
                    JSONObject jsonObject = new JSONObject(replaced);
                    url = jsonObject.getString("url");
                    LogUtils.debug("RootActivity", "handleViewIntent() promo url:" + url);
                } catch (JSONException | NullPointerException e) {
                    LogUtils.debug("RootActivity", "exception in handleViewIntent() " + e.getMessage());
                    return false;
                }

                if (!TextUtils.isEmpty(url)) {
                    // Returns true at once; starting the render intent and finishing wait for the
                    // launcher callback.
                    PageLauncher.launch(url, this, new PageLauncher.LaunchCallback() {
                        @Override
                        public void onLaunch() {
                            RoamingPayUtils.startActivitySafely(RootActivity.this,
                                    WeexUiRender.createWXUiRenderIntent(RootActivity.this, replaced, 0));
                            finish();
                            overridePendingTransition(0, 0);
                        }
                    });
                    return true;
                }
                return false;
            }

            int roamingType = intent.getIntExtra("roaming_type", -1);
            if (roamingType == 0) {
                String regionIdStr = intent.getStringExtra("region_id");
                String regionStr = intent.getStringExtra("region");
                RoamingArea area = null;
                long regionId = -1;
                try {
                    // Long.parseLong throws NumberFormatException for both a null and a
                    // non-numeric extra, leaving regionId at -1.
                    regionId = Long.parseLong(regionIdStr);
                } catch (NumberFormatException exp) {
                    // do nothing
                }
                boolean canFindById = regionId > 0;
                boolean canFindByString = !TextUtils.isEmpty(regionStr);
                // When a lookup is possible but the continents list is empty, the list is loaded
                // from the local cache, and emptiness is checked again afterwards.
                if ((canFindById || canFindByString) &&
                        ContinentsList.getInstance().isEmpty()) {
                    LogUtils.debug("RootActivity", "handleViewIntent() load continents from localCache");
                    ContinentsLocalCache.getInstance().register();
                    ContinentsList.getInstance().getOrLoad(null);
                    LogUtils.debug("RootActivity", "handleViewIntent() continents count: " +
                            ContinentsList.getInstance().getItemCount());
                }
                if (!ContinentsList.getInstance().isEmpty()) {
                    // A usable id wins over the name. If both are given and the id lookup fails,
                    // the name is not tried.
                    if (canFindById) {
                        area = ContinentsList.getInstance().findArea(regionId);
                    } else {
                        area = ContinentsList.getInstance().findAreaByName(regionStr);
                    }
                }
                // A found area overrides both extras. For example, region_id "abc" with a region
                // name that matches gives the area's own id and name.
                if (area != null) {
                    LogUtils.debug("RootActivity", "handleViewIntent() findArea: " + area);
                    regionId = area.id;
                    regionStr = area.name;
                }
                // Opens page type 2 only with a positive id. Either the area was found, or the
                // list is still empty so the id is passed on unverified. A loaded list with no
                // match returns false.
                if (regionId > 0 && (area != null || ContinentsList.getInstance().isEmpty())) {
                    startActivity(WeexUiRender.createPageIntentWithParams(RootActivity.this,
                            2, regionStr, "" + regionId).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                    finish();
                    overridePendingTransition(0, 0);
                    return true;
                } else  {
                    return false;
                }
            } else if (roamingType == 1) {
                String productId = intent.getStringExtra("productId");
                // Page type 3 gets an empty name and the raw productId extra, which may be null.
                startActivity(WeexUiRender.createPageIntentWithParams(RootActivity.this,
                        3, "", productId).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                finish();
                overridePendingTransition(0, 0);
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.root_activity_options_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        LogUtils.info("RootActivity", " onOptionsItemSelected " + item.getItemId());
        switch (item.getItemId()) {
            case android.R.id.home:
                // The home button goes back to the store tab.
                showView(0, false);
                break;
            case R.id.action_personal_center:
                startActivity(WeexUiRender.createDefaultPageIntent(this, 4));
                break;
            case R.id.add_home_cion:
                if (ShortcutUtils.isEntranceEnabled(this)) {
                    UiUtils.showToast(R.string.text_home_icon_created);
                } else {
                    UiUtils.showToast(R.string.text_home_icon_creating);
                    ShortcutUtils.setShortcutEnabled(true);
                }
            default:
                break;
        }

        return true;
    }

    @Override
    public void finish() {
        super.finish();
        // The custom close animation is skipped when the launcher is the top task.
        if (!RoamingPayUtils.isTopTaskLauncher(this)) {
            overridePendingTransition(R.anim.mz_activity_to_next_close_enter,
                    R.anim.mz_activity_to_next_close_exit);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (sInstance == this)
            sInstance = null;
        HistoryOrderManager.getMain().removeListener(mDataListener);
        HistoryOrderManager.getOverseas().removeListener(mDataListener);
        ContinentsList.getInstance().removeListener(mDataListener);
        UserInfo.getInstance().removeContentListener(mDataListener);
        RemainingDataManager.getInstance().removeListener(mDataListener);
        // The NNW listener and its pending registration exist only after content is ready,
        // matching the guard in onResume.
        if (contentReady) {
            handler.removeMessages(MSG_REGISTER_NNW_STATE);
            NnwData.getInstance().removeActivateListener(mNnwStateListener);
        }

        // The fragments are released after all listeners are removed, so late loader callbacks
        // find them null and skip updates.
        SuitesMenuPayHelper.getInstance().release();

        if (mOrdersFragment != null) {
            mOrdersFragment.onActivityDestroy();
            mOrdersFragment = null;
        }

        if (mStoreFragment != null) {
            mStoreFragment.onDestroyView();
            mStoreFragment = null;
        }
    }

    @Override
    protected boolean needsPermissions() {
        return true;
    }

    /**
     * Attaches mDataListener to every data source, then defers the order load by 50 ms. Removing a
     * pending MSG_LOAD_INF first means intents arriving in quick succession give one load that
     * uses the latest forceLoad value.
     */
    private void scheduleDataLoad(boolean forceLoad) {
        // Seeds the auth state so onUserInfo reacts only to a real change.
        mTopNoticeVisible = UserInfo.getInstance().isAuthenticated();
        UserInfo.getInstance().addContentListener(mDataListener);

        ContinentsList.getInstance().getOrLoad(mDataListener);

        HomeDataInfo.getCnInstance().scheduleRemoveCheck();
        HomeDataInfo.getInstance(8).scheduleRemoveCheck();
        HomeDataInfo.getInstance(1).scheduleRemoveCheck();

        // Refresh remaining data
        RemainingDataManager.getInstance()
                .forceQueryRemaining(mDataListener);
        handler.removeMessages(MSG_LOAD_INF);
        handler.sendMessageDelayed(handler.obtainMessage(MSG_LOAD_INF, forceLoad ? 1 : 0, 0), 50);
    }

    /**
     * Loads both order histories, using any data they already hold. They are reloaded on top of
     * that only when forced and the account is logged in. Notifications are then cleared and
     * remaining data is queried.
     */
    private void loadDataAsync(boolean forceReload) {
        LogUtils.info("RootActivity", "loadDataAsync");

        HistoryOrderManager mainOrderMgr = HistoryOrderManager.getMain();
        HistoryOrderManager overseaOrderMgr = HistoryOrderManager.getOverseas();
        mainOrderMgr.getOrLoad(mDataListener);
        overseaOrderMgr.getOrLoad(mDataListener);

        if (forceReload && FlymeEnvironment.isLoggedIn()) {
            mainOrderMgr.reload(mDataListener);
            overseaOrderMgr.reload(mDataListener);
        }

        NotificationMgr.getInstance().cancelAllNotifications();

        RemainingDataManager.getInstance().queryRemaining(
                mDataListener);
    }

    private ContentLoader.ContentListener mDataListener =
            new ContentLoader.EmptyContentListener() {

        @Override
        public void onProvider(Order order) {
                if (mOrdersFragment != null) {
                    mOrdersFragment.updateOrderView(order);
                }
        }

        @Override
        public void onStatus(HistoryOrderManager type) {
                LogUtils.info("RootActivity",
                    "onHistoryOrdersChange() type: " + type.getSourceType());
            updateContentView();
        }

        // Refreshes the orders page when authentication changes, and also on every update while
        // not authenticated. Only repeated updates for an already authenticated user are ignored.
        @Override
        public void onUserInfo(UserInfo user) {
                if (mOrdersFragment == null) {
                return;
            }
            boolean isAuth = user.isAuthenticated();
                if (mTopNoticeVisible != isAuth) {
                mTopNoticeVisible = isAuth;
                    mOrdersFragment.updateContentViewVisibility();
            } else {
                if (!isAuth)
                        mOrdersFragment.updateContentViewVisibility();
            }
        }

        @Override
        public void onItem(RemainingData remainingData) {
            updateContentView();
        }

        @Override
        public void onContinents(ContinentsList result) {
                if (mOrdersFragment != null)
                    mOrdersFragment.updateContentViewVisibility();
            }
    };

    @Override
    protected void onResume() {
        super.onResume();
        if (sInstance != this)
            sInstance = this;
        sResumed = true;
        if (contentReady) {
            // The short delay lets MSG_NNW_LOADED, if queued, cancel this registration in
            // handleMessage.
            handler.sendEmptyMessageDelayed(MSG_REGISTER_NNW_STATE, 10);
        }
    }

    @Override
    protected void onPause() {
        // Cleared before super.onPause so launch() stops reusing a screen that is leaving the
        // foreground.
        sResumed = false;
        super.onPause();
    }

    @Override
    protected void onBecomeVisible() {
        super.onBecomeVisible();
        LogUtils.debug("RootActivity", "onUserBack...");
        if (mOrdersFragment != null) {
            mOrdersFragment.registerOrderListener();
        }
        // Re-shows whatever page the pager is on. This sets mCurrentShow to 0 or 1, so later data
        // events keep that page.
        showView(currentTabIndex(), false);
        ContinentsList.getInstance().addListener(mDataListener);

        HistoryOrderManager.getMain().checkMissedSimInfo();
        HistoryOrderManager.getOverseas().checkMissedSimInfo();

        HomeDataInfo.getCnInstance().scheduleRemoveCheck();
        HomeDataInfo.getInstance(8).scheduleRemoveCheck();
        HomeDataInfo.getInstance(1).scheduleRemoveCheck();

        RemainingDataManager.getInstance()
                .scheduleWaitingQuery(0);
    }

    /**
     * Resets to the undecided state so updateContentView picks the tab from the loaded data.
     */
    private void showDefault() {
        LogUtils.debug("RootActivity", "showDefault...");
        mCurrentShow = -1;
        updateContentView();
    }

    private void showStore() {
        mCurrentShow = 0;
        showTab(mCurrentShow);
    }

    private void showOrders() {
        mCurrentShow = 1;
        showTab(mCurrentShow);
    }

    /**
     * Indexes outside 0..1 fall back to 0. With resetToInit the page is shown but mCurrentShow
     * stays -1, so the choice is not fixed. For example, showView(5, true) shows the store and
     * leaves mCurrentShow at -1.
     */
    private void showView(int index, boolean resetToInit) {
        if (index < 0 || index > 1) {
            index = 0;
        }
        mCurrentShow = resetToInit ? -1 : index;

        LogUtils.info("RootActivity", "showView() mCurrentShow: " + mCurrentShow + ", index: " + index);
        showTab(index);

        if (index == 0) {
            if (mStoreFragment != null) {
            mStoreFragment.updateView();
            } else {
                LogUtils.info("RootActivity", "showView() mStoreFragment is null");
            }
        } else if (index == 1) {
            if (mOrdersFragment != null) {
                mOrdersFragment.updateContentViewVisibility();
            }
        }

    }

    /**
     * The pager is moved only when the requested page differs from the current one. The action bar
     * still updates either way.
     */
    private void showTab(int index) {
        if (index != 0 && index != 1) {
            LogUtils.warn("RootActivity", "showTab, invalid index: " + index);
            return;
        }

        updateActionBar();

        if (mViewPager != null && index != currentTabIndex()) {
            mViewPager.a(index, false);
        }
    }

    /**
     * Returns 0 before the pager exists, matching the store as the default page.
     */
    private int currentTabIndex() {
        return mViewPager != null ? mViewPager.getCurrentItem() : 0;
    }

    public void selectToBuy(View view) {
        UsageLog.logEmptySuiteBuyClick();
        showStore();
    }

    public void onTopNoticeClick(View view) {
        UserInfo.getInstance().startPayFlow(this);
    }

    public void setDecorFlag(boolean loadFinished) {
        if (mStoreFragment != null) {
            mStoreFragment.setLoading(loadFinished);
        }
    }

    public void setStoreLoading(boolean loading) {
        if (mStoreFragment != null) {
            mStoreFragment.showLoadingError(loading);
        }
    }

    @Override
    public void onBackPressed() {
        if (mCurrentShow == 1) {
            showView(0, false);
        } else if (ShortcutUtils.isEntranceEnabled(this)) {
            super.onBackPressed();
        } else {
            ShortcutUtils.showAddShortcutDialog(this, new ShortcutUtils.ShortcutCallback() {
                @Override
                public void onComplete() {
                    RootActivity.super.onBackPressed();
                }
            });
        }
    }

    public static Intent buildSuitesIntent() {
        return new Intent(
                "com.meizu.intent.action.TO_BUY_ROAMING_DATA_SUITES").setClassName(
                        "com.alnovia.roamingpay", RootActivity.class.getName());
    }

    public static Intent buildGlobalDataIntent() {
        return new Intent("com.meizu.intent.action.TO_BUY_GLOBAL_DATA").setClassName(
                "com.alnovia.roamingpay", RootActivity.class.getName());
    }

    /**
     * If a resumed instance exists, it switches to the orders page in place. Otherwise it starts
     * this activity with the suites intent, which routes through handleIntent.
     */
    public static void launch(Context context) {
        if (sResumed && sInstance != null) {
            sInstance.showView(1, false);
            return;
        }
        RoamingPayUtils.startActivitySafely(context, buildSuitesIntent());
    }
}
