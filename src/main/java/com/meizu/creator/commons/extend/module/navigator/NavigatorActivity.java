/*
 * Hosts a page as an activity that plays the view role for NavigatorPresenter. The presenter reads
 * the launch extras, decides the theme, bars and toolbar, and calls back through setThemeView,
 * setBackgroundView and setPropertity. requestFeature hands the intent extras to the presenter,
 * which parses them into page parameters. init, called from initViewsAndEvents once the toolbar
 * and containers are bound, only finds those parameters if requestFeature ran earlier. After
 * toRenderFragment places a CreatorFragment in the container, back presses, home taps, activity
 * results and permission results go to that fragment.
 */
package com.meizu.creator.commons.extend.module.navigator;

import android.app.ActivityManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.alibaba.fastjson.JSON;
import com.meizu.logging.LogUtil;
import com.meizu.creator.commons.R;
import com.meizu.creator.commons.extend.data.JsParams;
import com.meizu.creator.commons.extend.module.base.BaseMVPActivity;
import com.meizu.creator.commons.extend.module.base.BasePresenter;
import com.meizu.creator.commons.utils.AndroidBug5497Workaround;
import com.meizu.creator.commons.utils.BarUtil.ImmersionBar;
import com.meizu.creator.commons.utils.PermissionManager;
import com.meizu.creator.commons.utils.Utils;

import flyme.support.v7.widget.Toolbar;

public class NavigatorActivity<T extends BasePresenter> extends BaseMVPActivity<NavigatorPresenter> implements NavigatorContract.View{

    private static final String TAG = "NavigatorActivity";
    /**
     * The page fragment now in the container; it stays null until the presenter renders, and every
     * forwarding method checks for that.
     */
    private CreatorFragment mFragment;
    private Toolbar mToolbar;
    private FrameLayout mContainer;
    private LinearLayout mRootContainer;
    private Bundle mBundle;

    @Override
    public void setShareCustomView(String shareCustomViewStr) {

    }

    @Override
    protected void requestFeature() {
        // The presenter parses "launcher_type" and the JSON in "extra_launcher_app_data" from
        // these extras, then applies any page or fullscreen theme through setThemeView.
        mPresenter.requestFeature(this,getIntent().getExtras());
    }

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.activity_navigator_default;
    }

    @Override
    protected void initViewsAndEvents() {
        mToolbar = (Toolbar) findViewById(R.id.navigator_toolbar);
        mContainer = (FrameLayout) findViewById(R.id.navigator_container);
        mRootContainer = (LinearLayout) findViewById(R.id.navigator_lin);
        mToolbar.setTitle("");
        setSupportActionBar(mToolbar);
        // Must follow the findViewById calls, because init at once pushes soft input, background,
        // toolbar and container settings into these fields.
        mPresenter.init(this,getIntent().getExtras());
        Log.i(TAG,"initViewsAndEvents");
        // From Lollipop on, content is drawn behind a transparent status bar. The translucent flag
        // is cleared so setStatusBarColor takes effect, LAYOUT_FULLSCREEN with LAYOUT_STABLE
        // extends the layout under the bar, and the light flag asks for dark status icons.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Log.i(TAG,"setStatusBarColor TRANSPARENT");
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            window.setStatusBarColor(Color.TRANSPARENT);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBundle("mBundle",mBundle);
        LogUtil.debug(TAG,"onSaveInstanceState:test ");
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // When a bundle was saved under "mBundle", its "extra_launcher_app_data" JSON is parsed
        // again and handed to the presenter with setData.
        mBundle = savedInstanceState.getBundle("mBundle");
        if(mBundle == null){
            return;
        }
        JsParams jsParams = JSON.parseObject(mBundle.getString("extra_launcher_app_data"),JsParams.class);
        mPresenter.setData(jsParams);
        LogUtil.debug(TAG,"onRestoreInstanceState");
    }

    @Override
    public void setThemeView(int theme) {
        setTheme(theme);
    }

    @Override
    public void setBackgroundView(Drawable drawable,int color) {
        getWindow().setBackgroundDrawable(drawable);
        mContainer.setBackgroundColor(color);
    }

    @Override
    public void setPropertity(int type,Object value) {
        // The value's type depends on type: int for colours, icon resource, visibility, soft input
        // mode and container height in dp; String for the title; boolean for the two fit flags;
        // unused for the assist and immersion cases. A value of another type throws
        // ClassCastException.
        switch (type){
            case NavigatorPresenter.TYPE_TOOLBAR_BACKGROUNDCOLOR:
                mToolbar.setBackgroundColor((int)value);
                break;
            case NavigatorPresenter.TYPE_TOOLBAR_TITLE:
                String title = (String)value;
                mToolbar.setTitle(TextUtils.isEmpty(title) ? getTitle() : title);
                break;
            case NavigatorPresenter.TYPE_TOOLBAR_TITLECOLOR:
                mToolbar.setTitleTextColor((int)value);
                break;
            case NavigatorPresenter.TYPE_TOOLBAR_NAVIGATOR_ICON:
                mToolbar.setNavigationIcon((int)value);
                break;
            case NavigatorPresenter.TYPE_TOOLBAR_VISIBLE:
                if(null != mToolbar){
                    mToolbar.setVisibility((int)value);
                }
                break;
            case NavigatorPresenter.TYPE_SOFT_MODE:
                getWindow().setSoftInputMode((int) value);
                break;
            case NavigatorPresenter.TYPE_ASSIT_SOFT_MODE:
                AndroidBug5497Workaround.assistActivity(this);
                break;
            case NavigatorPresenter.TYPE_IMMERSIONBAR_TRANSPARENT:
                if(ImmersionBar.with(this) != null){
                    ImmersionBar.with(this).titleBar(mToolbar).transparentStatusBar().init();
                }
                break;
            case NavigatorPresenter.TYPE_CONTAINER_HEIGHT:
                this.mContainer.getLayoutParams().height = Utils.dip2px(mContext,(int)value);
                break;
            case NavigatorPresenter.TYPE_ROOTCONTAINER_FIT:
                this.mRootContainer.setFitsSystemWindows((boolean) value);
                break;
            case NavigatorPresenter.TYPE_CONTAINER_FIT:
                this.mContainer.setFitsSystemWindows((boolean) value);
                break;
        }
    }

    @Override
    public void showIcon(String name,byte[] arrays) {
        // decodeByteArray returns null for bytes it cannot decode, so the task description may
        // carry a name without an icon. The bitmap is recycled after setTaskDescription returns.
        Bitmap b = BitmapFactory.decodeByteArray(arrays, 0, arrays.length);
        ActivityManager.TaskDescription head = new ActivityManager.TaskDescription(name,b);
        setTaskDescription(head);
        if (b != null) {
            b.recycle();
        }
    }

    @Override
    public void showPermission(String name, String permissionJson, String md5) {
        // The positive callback lets the presenter render the page; the negative one closes the
        // activity without rendering.
        PermissionManager.hasPermission(mContext, name, md5, permissionJson, new PermissionManager.DialogCallBack() {
            @Override
            public void onPositive() {
                mPresenter.permissionPositive();
            }

            @Override
            public void onNegative() {
                finish();
            }
        });
    }

    @Override
    public void toRenderFragment(CreatorFragment fragment) {
        // replace swaps out any fragment already in the container. commitAllowingStateLoss lets
        // the commit go through even after state was saved, as when rendering follows a late
        // permission callback.
        mFragment = fragment;
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.navigator_container, fragment);
        fragmentTransaction.commitAllowingStateLoss();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id){
            case android.R.id.home:
                // The home button defers to the fragment: the activity finishes only when
                // backPressed returns true; otherwise the tap is consumed.
                if(mFragment != null && mFragment.backPressed()){
                    finish();
                    return false;
                }
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Back never reaches the default handler. With no fragment it does nothing; with one, the
        // activity finishes only when backPressed returns true.
        if(mFragment != null){
            if(mFragment.backPressed() && !isFinishing()){
                finish();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (mFragment != null){
            mFragment.activityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (mFragment != null){
            mFragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    protected void onDestroy() {
        // The presenter still uses the activity in destroy, to unregister it and clear input
        // method references, so it runs before super.onDestroy.
        mPresenter.destroy();
        super.onDestroy();
    }
}
