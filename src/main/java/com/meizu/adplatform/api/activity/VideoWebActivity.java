/*
 * Shows a video ad player above a web page and lets the player switch between a portrait slot and
 * a landscape full-screen mode. onCreate reads the app id, data and position extras from the
 * launching intent, initialises AdManager, binds the video view, and hands the web view to a
 * WebViewHandler that then receives each lifecycle callback this activity overrides. The
 * fullScreen flag, portraitHeight and systemUiFlags are shared by the full-screen listener, the
 * back button, onKeyDown and onConfigurationChanged. Entering full screen saves the portrait
 * height and the system UI flags so that leaving it can restore them. The activity registers
 * itself as the offline notice factory while resumed and clears it on pause.
 */
package com.meizu.adplatform.api.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.meizu.advertise.R;
import com.meizu.advertise.api.AdInfo;
import com.meizu.advertise.api.AdManager;
import com.meizu.advertise.api.ExoVideoView;
import com.meizu.advertise.api.OfflineNotice;
import com.meizu.advertise.api.OfflineNoticeDialog;
import com.meizu.advertise.api.PlaybackControlListener;
import com.meizu.advertise.api.ResultCallback;
import com.meizu.advertise.api.WebViewHandler;
import com.meizu.advertise.landing.NetworkUtils;
import com.meizu.advertise.log.HostLogger;
import com.meizu.advertise.widget.ProgressWebView;
import com.meizu.common.widget.EmptyView;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class VideoWebActivity extends AppCompatActivity implements NestedScrollView.OnScrollChangeListener, AdInfo, OfflineNotice, ResultCallback{

    /**
     * Created at the end of onCreate; the lifecycle and back methods call it without a null check,
     * so they rely on onCreate having completed.
     */
    private WebViewHandler handler;

    /**
     * Built by the first showNotice call and reused afterwards; until then cancelNotice does
     * nothing.
     */
    private OfflineNoticeDialog dialog;

    /**
     * Scroll offset seen at the previous poll, compared with the current offset to detect when
     * scrolling has stopped.
     */
    private int lastScrollY = 0;
    /**
     * Message code that scrollHandler matches against msg.what; messages with any other code are
     * ignored.
     */
    private int scrollMessage = -9983761;
    /**
     * Player height in portrait, captured before the player is stretched to MATCH_PARENT and
     * written back when portrait returns; 0 until the first capture.
     */
    private int portraitHeight = 0;
    /**
     * True while the player is full screen; the back button and the back key leave full screen in
     * that state instead of finishing.
     */
    private boolean fullScreen = false;
    /**
     * Decor view visibility flags saved by setImmersiveMode and restored when full screen ends;
     * stays 0 below API 21, where neither step runs.
     */
    private int systemUiFlags = 0;
    private ProgressWebView webView;
    private ExoVideoView pluginView;     //video
    private View titleBar;
    private ImageView backButton;
    EmptyView emptyView;

    // Polls the view's scroll position until it stops changing
    private Handler scrollHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            View view = (View) msg.obj;
            if (msg.what == scrollMessage) {
                // Example: offsets of 120 on two polls in a row count as stopped; 120 then 140
                // schedules another poll in 5 ms and records 140.
                if (lastScrollY == view.getScrollY()) {
                    checkScrollStopped();
                } else {
                    scrollHandler.sendMessageDelayed(scrollHandler.obtainMessage(scrollMessage, view), 5);
                    lastScrollY = view.getScrollY();
                }
            }
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The window feature and fullscreen flag are set before super.onCreate and setContentView,
        // because window features must be requested before content is added.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }
        setContentView(R.layout.mz_ad_video_web_activity_layout);
        // May be null if the extra is missing; it is passed to AdManager.init unchanged.
        String appId = getIntent().getStringExtra("appId");
        AdManager.init(getApplicationContext(), appId);
        HostLogger.debug("WebSurfingActivity init: appId = " + appId);

        //init the title bar
        titleBar = findViewById(R.id.titleBar);
        findViewById(R.id.backIv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        String data = getIntent().getStringExtra("data");
        // Together with data, goes to pluginView.bindData; defaults to 0 when the extra is absent.
        final int nestedId = getIntent().getIntExtra("position", 0);

        // Find the network or other error empty view here.
        emptyView = (EmptyView) findViewById(R.id.no_network_empty_toast);

        webView = (ProgressWebView) findViewById(R.id.webView);

        //init the video
        backButton = (ImageView)findViewById(R.id.btn_back);
        Drawable backDrawable = getResources().getDrawable(R.drawable.back);
        setReverseInNightMode(backDrawable, false);
        backButton.setImageDrawable(backDrawable);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Mirrors the back-key branch in onKeyDown, so both routes behave the same.
                if(fullScreen) {
                    pluginView.setFullScreen(false);
                } else {
                    pluginView.getCurrentPosition();
                    finish();
                }
            }
        });

        pluginView = (ExoVideoView) findViewById(R.id.exo_video_view);
        pluginView.setAdListener(new PlaybackControlListener() {
            @Override
            public void onFullScreenChange(boolean fs) {
                if(fs) {
                    fullScreen = true;
                    // The height is read before the layout params become MATCH_PARENT, since
                    // afterwards the view would report its full-screen size.
                    portraitHeight = pluginView.getHeight();
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
                    ViewGroup.LayoutParams layoutParams = pluginView.getLayoutParams();
                    layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                    layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
                    pluginView.setLayoutParams(layoutParams);
                    // The restore branch below uses the same API 21 check, so systemUiFlags is
                    // only written back on versions where it was saved.
                    if (Build.VERSION.SDK_INT >= 21) {
                        setImmersiveMode(getWindow());
                    }
                }else{
                    fullScreen = false;
                    ViewGroup.LayoutParams layoutParams = pluginView.getLayoutParams();
                    layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                    layoutParams.height = portraitHeight;
                    pluginView.setLayoutParams(layoutParams);
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
                    if (Build.VERSION.SDK_INT >= 21){
                        getWindow().getDecorView().setSystemUiVisibility(systemUiFlags);
                    }
                }
            }

            @Override
            public void onVisibilityChange(int state) {

            }
        });
        pluginView.bindData(data, nestedId);

        // Inside this branch the value passed is always false; when location is enabled the web
        // view's network state is left as it is.
        if (!AdManager.isLocationEnable()) {
            webView.setNetworkAvailable(AdManager.isLocationEnable());
        }

        // The activity is passed as the host and again as the callback targets, since it
        // implements the interfaces declared on the class.
        handler = new WebViewHandler(this, webView, this, this);
        // On a first launch the bundle is null, so a new one is made so the "source" marker can
        // always be added before handler.onCreate reads it.
        if (savedInstanceState == null) {
            savedInstanceState = new Bundle();
        }
        savedInstanceState.putString("source", "video_activity");
        handler.onCreate(savedInstanceState);
    }

    /**
     * Saves the current flags before overwriting them so that leaving full screen can restore
     * them; with a null window or decor view it returns without saving anything.
     */
    public void setImmersiveMode(Window window){
        if (window == null || window.getDecorView() == null) {
            return;
        }

        systemUiFlags = window.getDecorView().getSystemUiVisibility();
        int visibility = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN;
        window.getDecorView().setSystemUiVisibility(visibility);
    }

    /**
     * Looks up reverseInMzNightMode on BitmapDrawable by reflection and invokes it on the drawable
     * with b; if the method is absent or inaccessible, the stack trace is printed and the drawable
     * is left unchanged.
     */
    public void setReverseInNightMode(Drawable drawable, boolean b) {
        try {
            Method method = BitmapDrawable.class.getDeclaredMethod("reverseInMzNightMode",boolean.class);
            method.invoke(drawable, b);
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    /**
     * Landscape saves the portrait height and fills the screen; portrait restores the saved height
     * and hides the title bar 200 ms later on a Handler bound to the calling thread's looper.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            portraitHeight = pluginView.getHeight();
            ViewGroup.LayoutParams videoParams = pluginView.getLayoutParams();
            videoParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            videoParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
            pluginView.setLayoutParams(videoParams);

        } else if(newConfig.orientation==Configuration.ORIENTATION_PORTRAIT) {
            ViewGroup.LayoutParams videoParams = pluginView.getLayoutParams();
            videoParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            videoParams.height = portraitHeight;
            pluginView.setLayoutParams(videoParams);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    titleBar.setVisibility(View.GONE);
                }
            },200);
        }
    }

    /**
     * With a 600 px player and a 100 px title bar, translations of 300 to 499 give -1, exactly 500
     * gives 0, above 500 gives 1, and below 300 gives 300, half the height by integer division.
     */
    private void checkScrollStopped() {
        float currTranslationY = pluginView.getTranslationY();
        HostLogger.debug("translationY:" + currTranslationY + "  "+pluginView.getMeasuredHeight());
        int toIndex;
        if (currTranslationY >= pluginView.getMeasuredHeight() / 2) {
            toIndex = currTranslationY < (float) (pluginView.getMeasuredHeight() - titleBar.getMeasuredHeight()) ? -1 : currTranslationY == (float) (pluginView.getMeasuredHeight() - titleBar.getMeasuredHeight()) ? 0 : 1;
        } else {
            toIndex = pluginView.getMeasuredHeight() / 2;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed by returning true so the superclass does not handle it; every other key
        // goes to super.
        switch(keyCode) {
            case KeyEvent.KEYCODE_BACK:
                if(fullScreen) {
                    pluginView.setFullScreen(false);
                } else {
                    pluginView.getCurrentPosition();
                    finish();
                }
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public Dialog createDialog(String title, String loadApkYes, String loadApkNo, DialogInterface.OnClickListener clickListener) {
        // Both buttons share clickListener, which tells them apart through the which argument
        // (BUTTON_POSITIVE or BUTTON_NEGATIVE).
        return new AlertDialog.Builder(this)
                .setIconAttribute(android.R.attr.alertDialogIcon)  //设置对话框的标题的小图标
                .setTitle(title)
                .setPositiveButton(loadApkYes, clickListener) //设置对话框上面的一个“确定”按钮
                .setNegativeButton(loadApkNo, clickListener) //设置对话框上面的一个“取消”按钮
                .create();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.mz_ad_web_menus, menu);
        return true;
    }

    @Override
    public void onError(String title) {
        ((TextView) findViewById(R.id.titleTv)).setText(title);
    }

    @Override
    public void onSuccess() {
        // Both branches hide the web view and show the empty view; only the image depends on
        // whether a network is available.
        if (!NetworkUtils.isNetworkAvailable(this)) {
            webView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
            emptyView.setImageResource(R.drawable.network_execption);
        } else {
            webView.setVisibility(View.GONE);
            emptyView.setImageResource(R.drawable.network_fail);
            emptyView.setVisibility(View.VISIBLE);
        }
    }


    @Override
    public void onBackPressed() {
        // super is not called, so this method does not finish the activity itself; all back
        // handling is left to the handler.
        handler.onBackPressed();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        handler.onSaveInstanceState(outState);
    }
    @Override
    protected void onResume() {
        super.onResume();
        handler.onResume();
        if(pluginView != null) {
            pluginView.resume();
        }
        // Registered only while in the foreground; onPause sets the factory back to null.
        AdManager.setOfflineNoticeFactory(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        handler.onStart();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        handler.onRestart();
    }
    @Override
    protected void onPause() {
        super.onPause();
        handler.onPause();
        if(pluginView != null) {
            pluginView.pause();
        }
        AdManager.setOfflineNoticeFactory(null);
    }

    @Override
    protected void onStop() {
        super.onStop();
        handler.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        handler.onDestroy();
    }


    @Override
    public void showNotice(String message) {
        if (dialog == null) {
            dialog = OfflineNoticeDialog.create(this);
        }
        dialog.showNotice(message);
    }

    @Override
    public void cancelNotice() {
        if (dialog != null) {
            dialog.cancelNotice();
        }
    }

    @Override
    public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
        int height = pluginView.getMeasuredHeight();
        // The player is shifted down by the scroll amount, so it keeps its position on screen
        // while the content scrolls.
        pluginView.setTranslationY((float) scrollY);
        // Example with an 800 px player: an old offset of 200 or less resumes playback and hides a
        // transparent title bar; 300 gives alpha 300*255/800 = 95 and pauses; above 400 gives
        // alpha 255 with no pause call.
        if (oldScrollY > height/4) {
            int alpha;
            if (oldScrollY > height / 2) {
                alpha = 255;
            }else{
                alpha = (int) ((float) oldScrollY * 255f / (float) height);
                pluginView.pause();
            }
            titleBar.setVisibility(View.VISIBLE);
            titleBar.setBackgroundColor(Color.argb(alpha, 255, 255, 255));
        } else {
            pluginView.resume();
            titleBar.setBackgroundColor(Color.argb(0, 255, 255, 255));
            titleBar.setVisibility(View.GONE);

        }
    }
}
