/*
 * Turns launch extras into page parameters and drives NavigatorActivity through the contract.
 * requestFeature parses "launcher_type" and the JsParams JSON, then applies the page theme. init
 * sets soft input behaviour, reads URL, target, params and key in parseBundle, styles the
 * background, bars and toolbar in initDisplayStyle, and renders the CreatorFragment. Launch type 1
 * with app info first shows the task icon and, if permissions are listed, waits for
 * permissionPositive before rendering. destroy removes the key that parseBundle registered with
 * ActivityStacksManager, then clears DataManager and input method references.
 */
package com.meizu.creator.commons.extend.module.navigator;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import com.alibaba.fastjson.JSON;
import com.meizu.creator.commons.R;
import com.meizu.creator.commons.extend.data.DataManager;
import com.meizu.creator.commons.extend.data.JsParams;
import com.meizu.creator.commons.utils.ActivityStacksManager;
import com.meizu.creator.commons.utils.BarUtil.ImmersionBar;
import com.meizu.creator.commons.utils.BarUtil.NavigationBarUtils;
import com.meizu.creator.commons.utils.BarUtil.StatusbarUtils;
import com.taobao.weex.utils.MD5Util;

import java.lang.reflect.Field;

public class NavigatorPresenter extends NavigatorContract.Presenter {
    /**
     * Property codes for the view's setPropertity; each code fixes the type of the value sent with
     * it, matching the casts in the activity's switch.
     */
    public static final int TYPE_TOOLBAR_BACKGROUNDCOLOR = 1;
    public static final int TYPE_TOOLBAR_TITLE = 2;
    public static final int TYPE_TOOLBAR_TITLECOLOR = 3;
    public static final int TYPE_TOOLBAR_NAVIGATOR_ICON = 4;
    public static final int TYPE_TOOLBAR_VISIBLE = 5;
    public static final int TYPE_SOFT_MODE = 6;
    public static final int TYPE_ASSIT_SOFT_MODE = 7;
    public static final int TYPE_IMMERSIONBAR_TRANSPARENT = 8;
    public static final int TYPE_CONTAINER_HEIGHT = 9;
    public static final int TYPE_ROOTCONTAINER_FIT = 10;
    public static final int TYPE_CONTAINER_FIT = 11;

    private Activity mContext;

    private JsParams mJsParams;
    /**
     * Read from "launcher_type"; 1 selects the icon and permission path in parseBundle, and the
     * value is passed on to the fragment.
     */
    private int mAppType;
    private String mAppId;
    private Uri mUri;
    private String mParams;
    private String mTarget;
    private String mKey;


    @Override
    public void requestFeature(Activity cotext, Bundle savedInstanceState) {
        mContext = cotext;
        // Without extras the parameters stay unset, so initTheme does nothing here and init later
        // returns at once.
        if(savedInstanceState != null){
            mAppType = savedInstanceState.getInt("launcher_type");
            mJsParams = JSON.parseObject(savedInstanceState.getString("extra_launcher_app_data"),JsParams.class);
        }
        // initTheme calls mView without a null check, so a view must already be attached when the
        // parameters name a page theme or fullscreen.
        initTheme();
    }

    @Override
    public void init(Activity cotext, Bundle savedInstanceState) {
        if (savedInstanceState == null || mView == null) {
            return;
        }
        // Resize mode is set for every page; immersive pages and pages with a hidden action bar
        // also get the AndroidBug5497Workaround assist.
        mView.setPropertity(TYPE_SOFT_MODE,WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        if(mJsParams != null && mJsParams.getTheme() != null
                && mJsParams.getTheme().isImmersion()){
            mView.setPropertity(TYPE_ASSIT_SOFT_MODE,null);
        }else if(mJsParams != null && mJsParams.getTheme() != null
                && mJsParams.getTheme().getActionBar() != null && mJsParams.getTheme().getActionBar().isHide()){
            mView.setPropertity(TYPE_ASSIT_SOFT_MODE,null);
        }
        mView.setPropertity(TYPE_IMMERSIONBAR_TRANSPARENT,null);
        parseBundle(savedInstanceState);
        initDisplayStyle();
        // Nothing is rendered without a URL, since renderFragment dereferences mUri.
        if(mUri == null || TextUtils.isEmpty(mUri.toString())){
            return;
        }
        // app type 1 renders after the permission check in parseBundle
        if(mAppType != 1){
            renderFragment();
        }
    }

    public void initTheme(){
        if(mJsParams != null && mJsParams.getTheme() != null && mJsParams.getTheme().getPageTheme() != null){
            String pageTheme = mJsParams.getTheme().getPageTheme();
            // This name maps to the bundled style. Any other name is looked up among the host
            // package's style resources, and getIdentifier yields 0 when no such style exists.
            if(pageTheme.equals("ImageAnimationTheme")){
                mView.setThemeView(R.style.CreatorSDK_ImageAnimationTheme);
            }else{
                Resources resources = mContext.getResources();
                if(resources != null){
                    int style = resources.getIdentifier(pageTheme, "style", mContext.getPackageName());
                    mView.setThemeView(style);
                }
            }
        }
        // Fullscreen also forces immersion, which makes init add the assist mode and makes
        // initDisplayStyle hide the toolbar and drop window fitting. Its theme is applied after
        // any page theme.
        if(mJsParams != null && mJsParams.getTheme() != null && mJsParams.getTheme().isFullScreen()){
            mJsParams.getTheme().setImmersion(true);
            mView.setThemeView(R.style.CreatorSDK_FullscreenTheme);
        }
    }

    public void initDisplayStyle() {
        // init reaches this call even when parseBundle returned early for null params.
        JsParams.theme theme = mJsParams == null ? null : mJsParams.getTheme();
        if(theme == null){
            return;
        }
        // An empty colour gives white, the exact string "#00000000" gives fully transparent 0, and
        // anything else goes through Color.parseColor, which throws IllegalArgumentException on an
        // unknown format.
        if(theme == null || TextUtils.isEmpty(theme.getBackgroundColor())){
            mView.setBackgroundView(new ColorDrawable(Color.WHITE),Color.WHITE);
        }else{
            if(theme.getBackgroundColor().equals("#00000000")){
                mView.setBackgroundView(new ColorDrawable(0),0);
            }else{
                mView.setBackgroundView(new ColorDrawable(Color.parseColor(theme.getBackgroundColor())),Color.parseColor(theme.getBackgroundColor()));
            }
        }
        // Immersive pages draw under the system bars: neither container fits system windows and
        // the toolbar is hidden. Otherwise a hidden action bar sizes the container to the full
        // display height instead of fitting the root.
        if (theme.isImmersion()){
            mView.setPropertity(TYPE_ROOTCONTAINER_FIT,false);
            mView.setPropertity(TYPE_CONTAINER_FIT,false);
            mView.setPropertity(TYPE_TOOLBAR_VISIBLE,View.GONE);
        }else{
            if(theme.getActionBar() != null && theme.getActionBar().isHide()){
                resetContainerHeight();
            }else {
                mView.setPropertity(TYPE_ROOTCONTAINER_FIT,true);
            }
            mView.setPropertity(TYPE_CONTAINER_FIT,true);
            if(!theme.isFullScreen()){
                setActionBar(theme.getActionBar());
            }
        }
        setStatusBar(theme.getStatusBar());
        setNavigationBar(theme.getNaviBar());
        if (!theme.isImmersion() && !theme.isFullScreen()){
            setActionBar(theme.getActionBar());
        }
    }

    protected void resetContainerHeight() {
        WindowManager systemService = (WindowManager)mContext.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        systemService.getDefaultDisplay().getMetrics(dm);
        // Converts display height to dp: 2160 px at density 3.0 gives 720, which the activity
        // turns back into pixels for the container. A result of 0 is skipped.
        int heightDp = (int) (dm.heightPixels / dm.density);
        if(heightDp != 0){
            mView.setPropertity(TYPE_CONTAINER_HEIGHT,heightDp);
        }
    }


    public void parseBundle(Bundle bundle) {
        if (mJsParams == null) {
            return;
        }
        // A null url leaves mUri null.
        mUri = mJsParams.getUrl() == null ? null : Uri.parse(mJsParams.getUrl());
        mParams = mJsParams.getParams();
        mTarget = mJsParams.getTarget();
        mAppId = bundle.getString("appid");
        // A missing key is taken from the URL up to its first "?", so "page.js?id=3" becomes
        // "page.js", and pages with the same URL path share a key.
        if(TextUtils.isEmpty(mJsParams.getKey()) && !TextUtils.isEmpty(mJsParams.getUrl())){
            mJsParams.setKey(mJsParams.getUrl().split("\\?")[0]);
        }
        mKey = mJsParams.getKey();
        ActivityStacksManager.getInstance().put(mKey, mContext);
        // Type 1 launches with app info show the task icon from bytes stored in DataManager under
        // "app_mini_bitmapbytes". They then either ask for the listed permissions, rendering only
        // from permissionPositive, or render at once when none are listed. The permission check is
        // keyed by the MD5 of the URL host.
        if(mAppType == 1 && mJsParams.getAppinfo() != null && mUri != null){
            Object obj = DataManager.getInstance().retrieve("app_mini_bitmapbytes");
            if(obj != null){
                byte[] iconBitmapBytes = (byte[]) obj;
                if(iconBitmapBytes != null && iconBitmapBytes.length > 0){
                    mView.showIcon(mJsParams.getAppinfo().getAppName(), iconBitmapBytes);
                }
            }
            String permissionJson = mJsParams.getAppinfo().getPermissions();
            if (!TextUtils.isEmpty(permissionJson)) {
                mView.showPermission(mJsParams.getAppinfo().getAppName(), permissionJson, MD5Util.getMD5String(mUri.getHost()));
            }else{
                renderFragment();
            }
        }
    }


    private void setNavigationBar(JsParams.theme.NaviBar naviBar) {
        // An absent or hidden navigation bar is left as it is.
        if (naviBar == null || naviBar.isHide()){
            return;
        }
        // A given colour sets the bar and picks dark icons for light colours. Transparent then
        // overrides the colour, and isDarkIcon runs last, so it decides the final icon shade.
        if (!TextUtils.isEmpty(naviBar.getColor())){
            if(!NavigationBarUtils.colorIsDark(Color.parseColor(naviBar.getColor()))){
                NavigationBarUtils.setDarkIconColor(mContext.getWindow() ,true, true);
            }else {
                NavigationBarUtils.setDarkIconColor(mContext.getWindow() ,false, true);
            }
            NavigationBarUtils.setNavigationBarColor(mContext.getWindow(), Color.parseColor(naviBar.getColor()));

        }
        if (naviBar.isTransparent()){
            NavigationBarUtils.setNavigationBarColor(mContext.getWindow(), Color.TRANSPARENT);
            NavigationBarUtils.setDarkIconColor(mContext.getWindow(), true, true);
        }
        if (naviBar.isDarkIcon()){
            NavigationBarUtils.setDarkIconColor(mContext.getWindow(),true,true);
        }else {
            NavigationBarUtils.setDarkIconColor(mContext.getWindow(),false,true);
        }
    }

    private void setStatusBar(JsParams.theme.StatusBar statusBar) {
        if (statusBar != null){
            if (!TextUtils.isEmpty(statusBar.getColor())){
                // Alpha in (0, 1] is scaled to 0–255, so 0.5 gives 127; other values use the
                // colour unmodified. The isDarkIcon call below overrides the icon shade picked
                // from the colour.
                if (statusBar.getAlpha() <= 1 && statusBar.getAlpha() > 0) {
                    StatusbarUtils.setColor(mContext, Color.parseColor(statusBar.getColor()),(int) (statusBar.getAlpha() * 255));
                }else {
                    StatusbarUtils.setColor(mContext, Color.parseColor(statusBar.getColor()));
                }
                if(!NavigationBarUtils.colorIsDark(Color.parseColor(statusBar.getColor()))){
                    StatusbarUtils.setStatusBarDarkIcon(mContext,true);
                }else {
                    StatusbarUtils.setStatusBarDarkIcon(mContext,false);
                }

            }
            if (statusBar.isTransparent() && TextUtils.equals(statusBar.getColor(),"#ffffff")){
                StatusbarUtils.setColorNoTranslucent(mContext, Color.TRANSPARENT);
            }
            if (statusBar.isDarkIcon()){
                StatusbarUtils.setStatusBarDarkIcon(mContext,true);
            }else {
                StatusbarUtils.setStatusBarDarkIcon(mContext,false);
            }
        }else {
            // With no status bar settings, the bar becomes transparent with dark icons.
            StatusbarUtils.setColorNoTranslucent(mContext, Color.TRANSPARENT);
            StatusbarUtils.setStatusBarDarkIcon(mContext,true);
        }
    }

    private void setActionBar(JsParams.theme.ActionBar actionBar) {
        if (actionBar == null){
            return;
        }
        if (actionBar != null){
            if (!actionBar.isHide()){
                String backColor = actionBar.getBackgroundColor();
                String textColor = actionBar.getTextColor();
                // The toolbar defaults to black. The back icon is the light variant on dark
                // backgrounds and the dark variant on light ones.
                if (TextUtils.isEmpty(backColor)){
                    backColor = "#000000";
                }
                mView.setPropertity(TYPE_TOOLBAR_BACKGROUNDCOLOR,Color.parseColor(backColor));
                mView.setPropertity(TYPE_TOOLBAR_TITLE,actionBar.getText());
                if (!TextUtils.isEmpty(textColor)){
                    mView.setPropertity(TYPE_TOOLBAR_TITLECOLOR,Color.parseColor(textColor));
                }
                if(actionBar.isBack()){
                    if(NavigationBarUtils.colorIsDark(Color.parseColor(backColor))){
                        mView.setPropertity(TYPE_TOOLBAR_NAVIGATOR_ICON,R.drawable.mz_titlebar_ic_back_light);
                    }else{
                        mView.setPropertity(TYPE_TOOLBAR_NAVIGATOR_ICON,R.drawable.mz_titlebar_ic_back_dark);
                    }
                }
            }else {
                mView.setPropertity(TYPE_TOOLBAR_VISIBLE, View.GONE);
            }
        }else {
            mView.setPropertity(TYPE_TOOLBAR_VISIBLE, View.GONE);
        }
    }

    public void renderFragment(){
        // Needs mUri and mJsParams set; callers reach this only after init's URL check or
        // parseBundle's non-null URI check.
        CreatorFragment fragment = CreatorFragment.newInstance(mTarget,mUri.toString(),mParams,mAppId,mJsParams.getAlphaDuration(),mAppType);
        mView.toRenderFragment(fragment);
    }

    @Override
    public void setData(JsParams jsParams) {
        mJsParams = jsParams;
    }

    @Override
    public void permissionPositive() {
        renderFragment();
    }

    /**
     * Uses reflection to clear InputMethodManager's cached root, served and next served views when
     * they belong to destContext, so the manager stops holding the finishing activity. A field
     * holding a view of another context ends the loop and leaves later fields as they are. A field
     * that is missing or inaccessible only prints its stack trace, and the loop moves on.
     */
    public void fixInputMethodManagerLeak(Context destContext) {
        if (destContext == null) {
            return;
        }

        InputMethodManager imm = (InputMethodManager) destContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm == null) {
            return;
        }

        String[] arr = new String[]{"mCurRootView", "mServedView", "mNextServedView"};
        Field f = null;
        Object obj_get = null;
        for (int i = 0; i < arr.length; i++) {
            String param = arr[i];
            try {
                f = imm.getClass().getDeclaredField(param);
                if (!f.isAccessible()) {
                    f.setAccessible(true);
                }

                obj_get = f.get(imm);
                if (obj_get != null && obj_get instanceof View) {
                    View v_get = (View) obj_get;
                    if (v_get.getContext() == destContext) {
                    }else {
                        return;
                    }
                    f.set(imm, null);
                }
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }
    }

    @Override
    public void destroy() {
        // Uses the same key and activity that parseBundle registered.
        ActivityStacksManager.getInstance().removeBykeyAndAct(mKey,mContext);
        if(ImmersionBar.with(mContext) != null){
            ImmersionBar.with(mContext).destroy();
        }
        fixInputMethodManagerLeak(mContext);				//解决imm引起的activityleak
        DataManager.getInstance().destroy();
    }
}
