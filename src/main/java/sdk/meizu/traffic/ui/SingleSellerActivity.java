/*
 * Shows one hybrid page in a single SellerFragment. createIntent and fillIntent build its launch
 * intent, carrying the page URL, its display data and an init flag. onCreate initialises the
 * traffic manager only when that flag is set. onResume re-initialises the manager and reloads the
 * page whenever shouldReinit reports true.
 */
package sdk.meizu.traffic.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.meizu.hybrid.data.HybridPage;
import com.meizu.hybrid.ui.HybridBaseFragment;
import com.meizu.hybrid.ui.SimpleHybridActivity;

import sdk.meizu.traffic.core.TrafficManager;
import sdk.meizu.traffic.helper.StatusBarHelper;

public class SingleSellerActivity extends SimpleHybridActivity implements Refreshable {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i("TrafficSdk", "sdk version:9.0.5");
        if (getIntent().getBooleanExtra("param_is_init", false)) {
            TrafficManager.getInstance(SingleSellerActivity.this).init();
        }

        StatusBarHelper.applyActivityStyle(this);
        StatusBarHelper.applyStatusBarStyle(this, true);
        StatusBarHelper.applyWindowStyle(getWindow());
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-initialise and reload the page when the manager asks for it
        if (TrafficManager.getInstance(this).shouldReinit()) {
            TrafficManager.getInstance(this).init();
            reloadPage();
        }
    }

    @Override
    protected HybridBaseFragment createFragment() {
        SellerFragment fragment = new SellerFragment();
        // Marked for reload so the page loads fresh when it is first shown.
        fragment.setNeedsReload(true);
        return fragment;
    }

    public static Intent createIntent(Context context, HybridPage hybridPage, boolean isInit) {
        Intent intent = new Intent(context, SingleSellerActivity.class);
        fillIntent(intent, hybridPage,  isInit);
        return intent;
    }

    public static void fillIntent(Intent intent, HybridPage hybridPage,  boolean isInit) {
        // Only the URL and display data of the HybridPage travel in the intent, not the page
        // object itself.
        intent.putExtra("url", hybridPage.url);
        intent.putExtra("display", hybridPage.getDisplay());
        intent.putExtra("param_is_init", isInit);
    }

    @Override
    public void refresh() {
        // Finds the hosted fragment by the base class's tag. If none is attached yet, refresh does
        // nothing.
        SellerFragment fragment = (SellerFragment) fragmentManager.findFragmentByTag(fragmentTag);
        if (fragment != null) {
            fragment.setNeedsReload(true);
            fragment.reload();
        }
    }
}
