package com.meizu.update.component;

import com.meizu.update.UpdateInfo;

/**
 * Stand-in (self-update SDK): the end of an update check; code 0 success, 1 cancelled, 2 failed.
 */
public interface CheckListener {
    void onCheckEnd(int code, UpdateInfo info);
}
