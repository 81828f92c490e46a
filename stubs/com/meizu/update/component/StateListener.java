package com.meizu.update.component;

/**
 * Stand-in (self-update SDK): the state of the manual update (0 idle, 1 checking, 2 latest
 * version, 3 new version found, 4 downloading, ...) and the download progress.
 */
public interface StateListener {
    void onStateChanged(int state, boolean isInitState);

    void onPorgressChanged(int progress);
}
