/*
 * Hosts an ad landing web page in one of two setups, chosen by the "channel" intent extra. For
 * "zk" a WebLandingPage builds the page and supplies the web view; for any other value the
 * activity inflates its own layout, initialises AdManager and wires a network error panel whose
 * button either retries or opens the system settings. In both setups a WebViewHandler drives the
 * web view and receives the lifecycle, menu and back events. landingPage is set only in the first
 * setup and webView, networkLayout, networkButton and emptyView only in the second, so the shared
 * callbacks check for null before using landingPage or webView.
 */
package com.meizu.adplatform.api.activity;

import android.app.Dialog;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.meizu.advertise.R;
import com.meizu.advertise.api.AdInfo;
import com.meizu.advertise.api.AdManager;
import com.meizu.advertise.api.OfflineNotice;
import com.meizu.advertise.api.OfflineNoticeDialog;
import com.meizu.advertise.api.ResultCallback;
import com.meizu.advertise.api.WebViewHandler;
import com.meizu.advertise.landing.NetworkUtils;
import com.meizu.advertise.landing.WebLandingPage;
import com.meizu.advertise.log.HostLogger;
import com.meizu.common.widget.EmptyView;

import flyme.support.v7.app.ActionBar;
import flyme.support.v7.app.AlertDialog;
import flyme.support.v7.app.AppCompatActivity;
import flyme.support.v7.d.b;

public class WebSurfingActivity extends AppCompatActivity implements AdInfo, OfflineNotice, ResultCallback {
    /**
     * Error panel holding emptyView and networkButton; shown by onSuccess and hidden again by a
     * successful retry.
     */
    RelativeLayout networkLayout;
    TextView networkButton;
    private WebViewHandler webViewHandler;
    /**
     * Created by the first showNotice call and reused afterwards.
     */
    private OfflineNoticeDialog offlineNoticeDialog;

    private WebView webView;
    EmptyView emptyView;
    /**
     * Value of the "channel" extra; "zk" selects the WebLandingPage setup and any other value,
     * null included, selects the built-in layout.
     */
    private String channel;
    private WebLandingPage landingPage = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // From Lollipop on, the translucent flags are cleared and the content is laid out behind
        // white system bars; FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is what lets the bar colours set
        // below take effect.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.WHITE);
            window.setNavigationBarColor(Color.WHITE);
        }
        KeyguardManager mKeyguardManager = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
        // When opened over a locked keyguard on API 18 or later, FLAG_SHOW_WHEN_LOCKED lets the
        // page appear above the lock screen; the version branch inside only logs.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR2
                && mKeyguardManager.isKeyguardLocked()) {  //锁屏中
            HostLogger.debug("onCreate isKeyguardLocked");
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.O) {
                HostLogger.debug("Build.VERSION.SDK_INT > Build.VERSION_CODES.O");
            } else {
                HostLogger.debug("Build.VERSION.SDK_INT < Build.VERSION_CODES.O");
            }

            getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        }

        channel = getIntent().getStringExtra("channel");
        HostLogger.error("WebSurfingActivity onCreate:"+channel);

        // set header bar
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.a("");
            actionBar.a(false);
            actionBar.b(true);
        }
        if ("zk".equals(channel)) {
            // landingPage.onCreate runs before getWebView is handed to the handler, which needs
            // the web view the page provides.
            landingPage = new WebLandingPage(this, getIntent(),this);
            landingPage.onCreate(savedInstanceState);
            webViewHandler = new WebViewHandler(this, landingPage.getWebView(), this, this);
            webViewHandler.onCreate(savedInstanceState);
        } else {
            //set status bar color and navigationbar color are white
            b.a(getWindow(), Color.WHITE);
            b.a(getWindow(), true);
            // Both helpers read, modify and write the same decor visibility value, so each keeps
            // the bits the other set.
            setLightNavigationBar(getWindow(), true);
            setLightStatusBar(getWindow(), true);
            setContentView(R.layout.mz_ad_webview_activity_layout);
            String appId = getIntent().getStringExtra("appId");
            AdManager.init(getApplicationContext(), appId);
            HostLogger.debug("WebSurfingActivity init: appId = " + appId);

            // Find the network or other error empty view here.
            networkLayout = (RelativeLayout) findViewById(R.id.network_layout);
            networkButton = (TextView) findViewById(R.id.ex_btn_network);
            emptyView = (EmptyView) findViewById(R.id.no_network_empty_toast);
            networkButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Network is checked again on each click: if it is available, the page is
                    // shown and refreshed; otherwise the system settings screen is opened.
                    if (NetworkUtils.isNetworkAvailable(WebSurfingActivity.this)) {
                        webView.setVisibility(View.VISIBLE);
                        networkLayout.setVisibility(View.GONE);
                        webViewHandler.onRefresh();
                    } else {
                        Intent intent = new Intent("android.settings.SETTINGS");
                        startActivity(intent);
                    }
                }
            });

            webView = (WebView) findViewById(R.id.webView);

            // Inside this branch the value passed is always false; otherwise the web view's
            // network state is left unchanged.
            if (!AdManager.isLocationEnable()) {
                webView.setNetworkAvailable(AdManager.isLocationEnable());
            }

            webViewHandler = new WebViewHandler(this, webView, this, this);
            webViewHandler.onCreate(savedInstanceState);
        }
    }

    /**
     * Read-modify-write of a single bit, 16; for example, a value of 8192 becomes 8208 with light
     * true and stays 8192 with light false.
     */
    private static void setLightNavigationBar(Window window, boolean light) {
        int LIGHT_NAVIGATION_BAR_FLAG = 16;
        int ui = window.getDecorView().getSystemUiVisibility();

        if (light) {
            ui |= LIGHT_NAVIGATION_BAR_FLAG;
        } else {
            ui &= ~LIGHT_NAVIGATION_BAR_FLAG;
        }

        window.getDecorView().setSystemUiVisibility(ui);
    }

    /**
     * -8193 equals ~8192, so clearing removes only the light status bit; for example, 8208 becomes
     * 16.
     */
    private static void setLightStatusBar(Window window, boolean light) {
        int LIGHT_STATUS_BAR_FLAG = 8192;
        int ui = window.getDecorView().getSystemUiVisibility();

        if (light) {
            ui |= LIGHT_STATUS_BAR_FLAG;
        } else {
            ui &= -8193;
        }

        window.getDecorView().setSystemUiVisibility(ui);
    }

    @Override
    public Dialog createDialog(String title, String loadApkYes, String loadApkNo, DialogInterface.OnClickListener clickListener) {
        return new AlertDialog.a_2(this)
				.b(android.R.attr.alertDialogIcon)  //设置对话框的标题的小图标
                .a(title)
				.a(loadApkYes, clickListener)
				.b(loadApkNo, clickListener)
				.b();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.mz_ad_web_menus, menu);
        return true;
    }

    @Override
    public void onError(String title) {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.a(title);
        }

    }

    @Override
    public void onSuccess() {
        // webView is null in the "zk" setup, so the error panel is never shown there.
        if (webView == null) {
            return;
        }
        // With no network the button offers network settings, otherwise it offers a retry; this
        // matches the two branches of the button's click handler.
        if (!NetworkUtils.isNetworkAvailable(this)) {
            webView.setVisibility(View.GONE);
            networkLayout.setVisibility(View.VISIBLE);
            emptyView.setImageResource(R.drawable.network_execption);
            networkButton.setText(getResources().getString(R.string.set_network));
            emptyView.setTitle(getResources().getString(R.string.network_fail));
        } else {
            webView.setVisibility(View.GONE);
            emptyView.setImageResource(R.drawable.network_fail);
            emptyView.setTitle(getResources().getString(R.string.network_execption));
            networkButton.setText(getResources().getString(R.string.retry));
            networkLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        // Home calls super.onBackPressed directly, skipping the handler's back logic in the
        // override below; every item then falls through to super.
        if (itemId == android.R.id.home) {
            super.onBackPressed();
        } else if (itemId == R.id.menuRefresh) {
            webViewHandler.onRefresh();
        } else if (itemId == R.id.menuCopyUrl) {
            webViewHandler.onCopyUrl();
        } else if (itemId == R.id.menuOpenWithBrowser) {
            webViewHandler.onOpenWithBrowser();
        }
        return super.onOptionsItemSelected(item);
    }


    @Override
    public void onBackPressed() {
        // super is not called, so this method does not finish the activity itself; back handling
        // is left to the handler.
        webViewHandler.onBackPressed();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        webViewHandler.onSaveInstanceState(outState);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Forwarded only in the "zk" setup, where landingPage exists.
        if (landingPage != null) {
            landingPage.onNewIntent(intent);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (null != webViewHandler) {
            webViewHandler.onResume();
        }
        // Registered only while in the foreground; onPause sets it back to null.
        AdManager.setOfflineNoticeFactory(this);
        if (landingPage != null) {
            landingPage.onResume();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (null != webViewHandler) {
            webViewHandler.onStart();
        }

    }

    @Override
    protected void onRestart() {
        super.onRestart();
        if (null != webViewHandler) {
            webViewHandler.onRestart();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (null != webViewHandler) {
            webViewHandler.onPause();
        }
        AdManager.setOfflineNoticeFactory(null);
        if (landingPage != null) {
            landingPage.onPause();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (null != webViewHandler) {
            webViewHandler.onStop();
        }
        if (landingPage != null) {
            landingPage.onStop();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (null != webViewHandler) {
            webViewHandler.onDestroy();
        }
        if (landingPage != null) {
            landingPage.onDestroy();
        }
    }


    @Override
    public void showNotice(String message) {
        if (offlineNoticeDialog == null) {
            offlineNoticeDialog = OfflineNoticeDialog.create(this);
        }
        offlineNoticeDialog.showNotice(message);
    }

    @Override
    public void cancelNotice() {
        if (offlineNoticeDialog != null) {
            offlineNoticeDialog.cancelNotice();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The landing page handles the key first; the key goes to super only when there is no
        // landing page or it returns false.
        if (landingPage != null && landingPage.onKeyDown(keyCode, event)) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

}
