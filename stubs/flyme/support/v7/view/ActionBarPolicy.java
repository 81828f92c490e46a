/*
 * Stand-in for the vendor's support UI library's ActionBarPolicy (outside code): whether tabs sit in
 * the bar itself (the framework's setting, else on screens at least 480dp wide) and whether the
 * home button is on by default (only for apps made before API 14).
 */
package flyme.support.v7.view;

import android.content.Context;
import android.content.res.Resources;
import android.os.Build;

public class ActionBarPolicy {
    private final Context context;

    private ActionBarPolicy(Context context) {
        this.context = context;
    }

    public static ActionBarPolicy get(Context context) {
        return new ActionBarPolicy(context);
    }

    public boolean hasEmbeddedTabs() {
        Resources res = context.getResources();
        int id = res.getIdentifier("action_bar_embed_tabs", "bool", "android");
        if (id != 0) {
            return res.getBoolean(id);
        }
        return res.getConfiguration().screenWidthDp >= 480;
    }

    public boolean enableHomeButtonByDefault() {
        return context.getApplicationInfo().targetSdkVersion < Build.VERSION_CODES.ICE_CREAM_SANDWICH;
    }
}
