package com.meizu.creator.commons.extend.module.base;

/**
 * The presenter of a view V; it holds the view from initVM until onDestroy.
 */
public abstract class BasePresenter<V> {
    protected V mView;

    public void initVM(V view) {
        mView = view;
    }

    public void onDestroy() {
        // After this, mView is null, so later calls on the view must check for it.
        mView = null;
    }
}
