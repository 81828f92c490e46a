package sdk.meizu.traffic.ui;

import android.os.Bundle;
import android.view.View;

import com.meizu.hybrid.ui.HybridBaseActivity;
import com.meizu.hybrid.ui.HybridBaseFragment;

/**
 * A recharge page. It loads its page when its view is made, and again on reload while it is
 * marked for reload.
 */
public class SellerFragment extends HybridBaseFragment implements HybridBaseActivity.BackPressHandler {
    /** Relative page urls are files under this folder. */
    static final String LOCAL_BASE_PATH = "/android_asset";

    /**
     * Read by reload and cleared once the page has reloaded.
     */
    private boolean needsReload;

    public void setNeedsReload(boolean needsReload) {
        this.needsReload = needsReload;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // A mark set before the view existed takes effect here.
        reload();
    }

    public void reload() {
        // hybridView is null before the view is made; the mark then stays set until onViewCreated.
        if (needsReload && hybridView != null) {
            // Cleared before reloading, so a second call does not load again.
            needsReload = false;
            reloadPage();
        }
    }

    @Override
    public boolean handleBackPressed() {
        return onBackPressed();
    }

    @Override
    protected Class<?> getPageActivityClass() {
        return SingleSellerActivity.class;
    }

    @Override
    protected Class<?> getListActivityClass() {
        return SellerActivity.class;
    }

    @Override
    protected void onNetworkAvailable() {
        // Reloads whether or not the page is marked.
        reloadPage();
    }

    @Override
    protected String getLocalBasePath() {
        return LOCAL_BASE_PATH;
    }
}
