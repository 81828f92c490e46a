package com.meizu.update;

import android.content.Context;

/**
 * Stand-in for the self-update SDK's push hook (com.meizu.update.PlatformImpl), an outside service:
 * with no update server there is no update push to register for, so registering does nothing.
 */
public class PlatformImpl {

    public static void handlePushRegister(Context context) {
    }
}
