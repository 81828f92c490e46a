package com.meizu.creator.commons.extend.module.navigator.laucher;

import android.app.Activity;
import android.graphics.Bitmap;

import com.meizu.creator.commons.extend.module.base.BasePresenter;
import com.meizu.creator.commons.extend.module.base.BaseView;

/**
 * Contract between the mini-app welcome screen and its presenter, which fetches the app's package
 * and then opens its page.
 */
public interface LauncherWelComeContract {
    interface View extends BaseView {
        void showErrorView(int errorCode);

        void onFinish();

        void showLoading(String appName, Bitmap icon);
    }

    abstract class Presenter extends BasePresenter<View> {
        /**
         * data is the launch JSON and appType the launcher type, both read from the welcome
         * screen's intent.
         */
        public abstract void init(Activity activity, String data, int appType);

        /**
         * Called from the view's onDestroy.
         */
        public abstract void destroy();
    }
}
