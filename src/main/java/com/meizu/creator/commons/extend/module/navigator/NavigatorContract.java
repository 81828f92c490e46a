/*
 * Pairs the navigator view and presenter. The presenter gets the activity and launch extras
 * through requestFeature and init, and answers through the View methods. Those methods theme the
 * window, style the toolbar, set the task icon, ask for permissions and place the page fragment.
 * setData replaces the parameters on restore, and permissionPositive resumes rendering.
 */
package com.meizu.creator.commons.extend.module.navigator;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Bundle;

import com.meizu.creator.commons.extend.data.JsParams;
import com.meizu.creator.commons.extend.module.base.BasePresenter;
import com.meizu.creator.commons.extend.module.base.BaseView;

public interface NavigatorContract {
    interface View extends BaseView {
        void setThemeView(int theme);
        void setBackgroundView(Drawable drawable,int color);
        void setPropertity(int type, Object value);
        void showIcon(String name,byte[] arrays);
        void toRenderFragment(CreatorFragment fragment);
        void showPermission(String name,String permissionJson,String md5);
        void setShareCustomView(String shareCustomViewStr);
    }

    abstract class Presenter extends BasePresenter<View>{
        public abstract void requestFeature(Activity activity,Bundle bundle);
        public abstract void init(Activity activity,Bundle bundle);
        public abstract void setData(JsParams jsParams);
        public abstract void permissionPositive();
        public abstract void destroy();

    }
}
