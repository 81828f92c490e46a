/*
 * Hosts a tabbed set of hybrid web pages that arrive in the launching intent and are served by a
 * SellerPagerAdapter. createIntent and fillIntent build that intent with the page list, an init
 * flag and a display JSON; initData reads the list back and createPages hands it to the base
 * class. Usage statistics follow the current tab's page name across tab switches, once onStart has
 * run. onResume re-initialises the traffic manager and reloads every page when the manager asks,
 * while refresh and the back key act through the adapter's fragments.
 */
package sdk.meizu.traffic.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.Log;

import com.meizu.advertise.api.AdManager;
import com.meizu.hybrid.data.HybridPage;
import com.meizu.hybrid.util.UrlUtils;
import com.meizu.hybrid.ui.HybridBaseActivity;
import com.meizu.hybrid.ui.HybridBaseFragment;
import com.meizu.hybrid.ui.MultiPageActivity;

import flyme.support.v7.app.ActionBar;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import sdk.meizu.traffic.ResourceIds;
import sdk.meizu.traffic.core.TrafficManager;
import sdk.meizu.traffic.helper.StatusBarHelper;
import sdk.meizu.traffic.helper.UsageStats;

public class SellerActivity extends MultiPageActivity implements Refreshable {
    private ArrayList<HybridPage> pagesData;
    protected SellerPagerAdapter pagerAdapter;
    private boolean isStarted;
    private String currentTag;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Tab colours and the indicator drawable are set before super.onCreate, ahead of the base
        // activity's own setup.
        setTabTextColor(getResources().getColorStateList(ResourceIds.ColorIds.tab_text_color));
        setTabIcon(getResources().getDrawable(ResourceIds.DrawableIds.traffic_tab_indicator));
        super.onCreate(savedInstanceState);
        Log.i("TrafficSdk", "sdk version:9.0.5");
        AdManager.init(this, "YOUR_AD_APP_ID");
        // The traffic manager is initialised here only when the launcher set the init flag through
        // fillIntent; otherwise onResume initialises it later if shouldReinit reports true.
        if (getIntent().getBooleanExtra("param_is_init", false)) {
            TrafficManager.getInstance(SellerActivity.this).init();
        }

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        // Stays false until onStart, so tab selections made while the tabs are first built send
        // nothing to usage stats.
        isStarted = false;

        StatusBarHelper.applyActivityStyle(this);
        StatusBarHelper.applyStatusBarStyle(this, true);
        StatusBarHelper.applyWindowStyle(getWindow());
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-initialise and reload the pages when the manager asks for it
        if (TrafficManager.getInstance(this).shouldReinit()) {
            TrafficManager.getInstance(this).init();
            reloadPages();
        }
    }

    @Override
    public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
        super.onTabSelected(tab, ft);
        // Page name for usage stats: the page's own name, else one derived from its URL
        if (pages != null && tab.getPosition() != -1 && pages.size() > tab.getPosition()) {
            currentTag = pages.get(tab.getPosition()).name;
            if (TextUtils.isEmpty(currentTag)) {
                currentTag = UrlUtils.getPageName(pages.get(tab.getPosition()).url);
            }
        }
        // Before onStart the name is only recorded; onStart then reports it.
        if (isStarted) {
            UsageStats.onPageStart(currentTag);
        }
    }

    @Override
    public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
        super.onTabUnselected(tab, ft);
        if (isStarted) {
            UsageStats.onPageStop(currentTag);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        isStarted = true;
        // Reports whichever page name the most recent tab selection recorded.
        UsageStats.onPageStart(currentTag);
    }

    @Override
    protected void onStop() {
        super.onStop();
        UsageStats.onPageStop(currentTag);
    }

    @Override
    protected FragmentPagerAdapter createAdapter() {
        // Kept in a field because onBackPressed and refresh reach the fragments through this
        // adapter.
        pagerAdapter = new SellerPagerAdapter(getSupportFragmentManager(), pages);
        pagerAdapter.setPagesNeedReload(true);
        return pagerAdapter;
    }

    @Override
    protected void initData() {
        Intent intent = getIntent();
        // createPages returns this field, so the list is read before the base class sets up its
        // data.
        pagesData = intent.getParcelableArrayListExtra("pages_data");
        super.initData();
    }

    @Override
    protected List<HybridPage> createPages() {
        return pagesData;
    }

    public static Intent createIntent(Context context, ArrayList<HybridPage> pagesData, boolean isInit) {
        Intent intent = new Intent(context, SellerActivity.class);
        // The display extra is a JSON object holding only the localized title. If building it
        // throws, an empty string is sent instead.
        String title = context.getResources().getString(ResourceIds.StringIds.title_phone_recharge);
        String display = "";
        JSONObject json = new JSONObject();
        try {
            json.put("title", title);
            display = json.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        fillIntent(intent, pagesData, isInit, display);
        return intent;
    }

    public static void fillIntent(Intent intent, ArrayList<HybridPage> pagesData, boolean isInit, String display) {
        // These keys are the ones read back by initData ("pages_data") and onCreate
        // ("param_is_init").
        intent.putParcelableArrayListExtra("pages_data", pagesData);
        intent.putExtra("param_is_init", isInit);
        intent.putExtra("display", display);
    }

    @Override
    public void onBackPressed() {
        // The visible page's fragment gets the back key first. The activity finishes only when
        // that fragment reports the key unhandled, or when the fragment is missing or not a hybrid
        // fragment.
        Fragment fragment = pagerAdapter.getFragment(viewPager.getCurrentItem());
        if (fragment != null && fragment instanceof HybridBaseFragment) {
            if (!((HybridBaseActivity.BackPressHandler) fragment).handleBackPressed()) {
                finish();
            }
        } else {
            finish();
        }
    }

    @Override
    public void onTitleChanged(Fragment fragment, String title, String url) {

    }

    @Override
    public void refresh() {
        // Delegates to the adapter, which reloads the pages it holds.
        pagerAdapter.refreshPages();
    }

    @Override
    public void onPageCreated(int position, Fragment fragment, String url, String tag, String title) {

    }
}
