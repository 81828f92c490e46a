package com.meizu.creator.commons.extend.module.navigator.laucher;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.meizu.creator.commons.extend.module.navigator.NavigatorActivity;

/**
 * Opens a page in a new navigator activity, with the shared-element transition the intent carries
 * under "transition", if any.
 */
public class LauncherManager {
    public static final String EXTRA_TRANSITION = "transition";

    public static void launch(Activity activity, Intent intent, boolean finishCurrent) {
        intent.setClass(activity, NavigatorActivity.class);
        // Null when the intent has no transition, and the page then starts with no transition. The
        // bundle is removed so it goes as activity options and not as an extra to the new page.
        Bundle options = intent.getBundleExtra(EXTRA_TRANSITION);
        intent.removeExtra(EXTRA_TRANSITION);
        activity.startActivity(intent, options);
        // Finishes only after the new page has been requested.
        if (finishCurrent) {
            activity.finish();
        }
    }
}
