package com.meizu.ptrpullrefreshlayout.listener;

/**
 * Told when the user pulls a page down to refresh it.
 */
public interface OnRefreshListener {
    void onRefresh();
}
