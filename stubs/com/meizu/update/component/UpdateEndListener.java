package com.meizu.update.component;

import com.meizu.update.UpdateInfo;

/**
 * Stand-in (self-update SDK): the end of a check-download-install run; 0 done, 1 cancelled,
 * 2 download failed, 3 install failed, 4 check failed.
 */
public interface UpdateEndListener {
    void onUpdateEnd(int code, UpdateInfo info);
}
