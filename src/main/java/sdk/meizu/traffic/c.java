package sdk.meizu.traffic;

import android.app.Activity;
import android.content.Context;

import com.meizu.hybrid.data.HybridPage;

import java.util.ArrayList;

import sdk.meizu.traffic.core.TrafficManager;
import sdk.meizu.traffic.ui.SellerActivity;
import sdk.meizu.traffic.ui.SingleSellerActivity;

/**
 * Short-named entry of the recharge module: a(Context) sets it up, a(Activity, pages) opens the
 * pages, one page alone and several as tabs.
 */
public class c {

    public static void a(Context context) {
        TrafficManager.getInstance(context).init();
    }

    public static void a(Activity activity, a_2[] pages) {
        // Nothing opens for a missing activity or an empty array.
        if (activity == null || pages == null || pages.length == 0) {
            return;
        }
        // One page opens without tabs; two or more open as tabs in array order.
        if (pages.length == 1) {
            activity.startActivity(SingleSellerActivity.createIntent(activity, pages[0].page, true));
        } else {
            ArrayList<HybridPage> list = new ArrayList<>();
            // Entries must not be null; each one's page is read.
            for (a_2 page : pages) {
                list.add(page.page);
            }
            activity.startActivity(SellerActivity.createIntent(activity, list, true));
        }
    }
}
