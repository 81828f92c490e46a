package com.meizu.creator.commons.utils.intent;

import android.app.Activity;
import android.content.Intent;

/**
 * ActiveView's intent helpers (startActivity, startService, sendBroadcast, sendLocalBroadcast on an
 * intent URI), and starting an activity for a result.
 */
public class IntentUtils extends com.meizu.flyme.activeview.utils.IntentUtils {

    /**
     * True only when the activity started without an exception.
     */
    public static boolean startActivityForResult(Activity activity, String packageOrUri, int requestCode) {
        try {
            // Any exception, from building the intent or starting it, such as no matching
            // activity, gives false instead of throwing.
            Intent intent = getAvailableActivityIntent(activity, packageOrUri);
            activity.startActivityForResult(intent, requestCode);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }
}
