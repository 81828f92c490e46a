package com.meizu.flyme.activeview.listener;

/**
 * Told of each step of an update: type (2 download, 3 extract, 4 load data, 5 images, 7 ready,
 * 8 ready but not measured, 9-12 video), result (1 success, 0 failure) and a message.
 */
public interface OnUpdateListener {
    /**
     * Test for success by comparing result with 1, not with any non-zero value.
     */
    void onUpdateFinished(int type, int result, String info);
}
