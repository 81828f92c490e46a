package com.meizu.ptrpullrefreshlayout.listener;

/**
 * Told when a pull down past the threshold is released, so new data should be fetched.
 */
public interface PullGetDataListener {
    void onPullGetData();
}
