package sdk.meizu.traffic;

import android.content.Context;

import com.alnovia.roamingpay.request.ServerAddress;
import com.meizu.hybrid.data.HybridPage;

import sdk.meizu.traffic.helper.UrlUtils;

/**
 * Short name of a recharge page to open: a is the data page, b the phone-bill page, each for the
 * caller's channel. The server setting (ServerAddress) moves their host.
 */
public class a_2 {
    static final String URL_BUY_DATA = "https://traffic.service.example/recharge/data.html";
    static final String URL_BUY_TEL = "https://traffic.service.example/recharge/tel.html";

    /**
     * Read by c when the pages are opened.
     */
    final HybridPage page;

    /**
     * Only a and b make instances.
     */
    private a_2(HybridPage page) {
        this.page = page;
    }

    public static a_2 a(Context context, String channel, String extra) {
        return create(context, URL_BUY_DATA, ResourceIds.StringIds.title_buy_data, "buy_data", channel, extra);
    }

    public static a_2 b(Context context, String channel, String extra) {
        return create(context, URL_BUY_TEL, ResourceIds.StringIds.title_buy_tel, "buy_tel", channel, extra);
    }

    private static a_2 create(Context context, String url, int titleId, String name, String channel, String extra) {
        // The host is resolved before the parameters are appended, so channel and then extra land
        // on the resolved url.
        url = UrlUtils.appendParam(ServerAddress.resolve(url), "channel", channel);
        url = UrlUtils.appendParam(url, "extra", extra);
        return new a_2(new HybridPage(url, context.getString(titleId), name, false));
    }
}
