package com.meizu.flyme.activeview.listener;

/**
 * The method is generic, so each call site chooses the data type.
 */
public interface OnLoadDataListener {
    /** result 1 with the parsed data, 0 with null. */
    <T> void onLoadDataResult(int result, T data);
}
