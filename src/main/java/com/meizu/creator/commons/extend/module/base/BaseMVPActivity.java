/*
 * Base screen that pairs itself with a presenter of type T before creation. initMvp obtains the
 * presenter through Utils.getT and binds it with initVM only when the screen also implements
 * BaseView. onCreate then requests features, sets the required layout, builds a LifecycleManager
 * and calls initViewsAndEvents unless asynViewsAndEvents returns true. On destroy the presenter
 * and manager are torn down before the superclass, and activity results are forwarded to the
 * manager.
 */
package com.meizu.creator.commons.extend.module.base;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.meizu.creator.commons.utils.Utils;

import flyme.support.v7.app.AppCompatActivity;

public abstract class BaseMVPActivity<T extends BasePresenter> extends AppCompatActivity {
    protected Context mContext;
    public T mPresenter;

    protected abstract int getContentViewLayoutID();

    protected abstract void initViewsAndEvents();

    protected abstract void requestFeature();

    private LifecycleManager mLifecycleManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        mContext = this;
        initMvp();
        requestFeature();
        super.onCreate(savedInstanceState);
        // Unlike BaseActivity, a zero layout ID is rejected here with an exception rather than
        // skipped.
        if (getContentViewLayoutID() != 0) {
            setContentView(getContentViewLayoutID());
        } else {
            throw new IllegalArgumentException("You must return a right contentView layout resource Id");
        }
        mLifecycleManager = new LifecycleManager(this);
        // Returning true leaves the call to initViewsAndEvents to the subclass.
        if (asynViewsAndEvents()) return;
        initViewsAndEvents();
    }

    protected boolean asynViewsAndEvents() {
        return false;
    }

    protected void initMvp() {
        // Unchecked cast; if no presenter is obtained, mPresenter stays null and nothing is bound.
        mPresenter = (T) Utils.getT(this, 0);
        if (mPresenter != null) {
            if (this instanceof BaseView) {
                mPresenter.initVM(this);
            }
        }

    }

    public LifecycleManager getLifecycleManager() {
        return mLifecycleManager;
    }

    /**
     * If you finished the page, you should stop the continuous work and the task on this page
     */
    @Override
    protected void onDestroy() {
        // The presenter is destroyed and cleared before super.onDestroy so this screen no longer
        // holds it.
        if (mPresenter != null) {
            mPresenter.onDestroy();
            mPresenter = null;
        }
        if (mLifecycleManager != null) {
            mLifecycleManager.onDestroy();
        }
        super.onDestroy();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (mLifecycleManager != null) {
            mLifecycleManager.onActivityResult(requestCode, resultCode, data);
        }
    }
}
