/*
 * Stand-in for the Flyme support library's ActionBarPolicy (outside code): hands on to the
 * support library's policy.
 */
package flyme.support.v7.view;

import android.content.Context;

public class ActionBarPolicy {
    private final android.support.v7.view.ActionBarPolicy policy;

    private ActionBarPolicy(Context context) {
        policy = android.support.v7.view.ActionBarPolicy.get(context);
    }

    public static ActionBarPolicy get(Context context) {
        return new ActionBarPolicy(context);
    }

    public boolean hasEmbeddedTabs() {
        return policy.hasEmbeddedTabs();
    }

    public boolean enableHomeButtonByDefault() {
        return policy.enableHomeButtonByDefault();
    }
}
