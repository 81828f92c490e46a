package com.alnovia.roamingpay.ui;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.CallSuper;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.alnovia.roamingpay.R;
import com.alnovia.roamingpay.area.NnwData;
import com.alnovia.roamingpay.account.FlymeEnvironment;
import com.alnovia.roamingpay.util.LogUtils;
import com.alnovia.roamingpay.util.RoamingPayUtils;

import flyme.support.v7.app.ActionBar;
import flyme.support.v7.app.AppCompatActivity;
import flyme.support.v7.app.WebViewActivity;
import flyme.support.v7.app.l;

import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Base Activity 拥有公共逻辑：权限确认对话框，ActionBar 标题样式，销毁回调。
 */
public class BaseActivity extends AppCompatActivity {

    /**
     * Cleared in onPause. onResume calls onBecomeVisible only while this is false.
     */
    protected boolean visible = true;

    protected Menu optionsMenu;

    protected TextView titleView;

    /**
     * Whether permissions have been confirmed, and content loaded.
     */
    protected boolean contentReady;

    /**
     * Whether the permission dialog is showing; prevents it from being shown twice.
     */
    private boolean permissionDialogShown = false;

    private boolean lightTitle = false;
    /**
     * Static: holds the activity that last resumed and is cleared again in onPause.
     */
    private static Activity currentActivity;
    private static boolean resumed;
    /**
     * Copy-on-write, so onDestroy iterates a snapshot, and a callback added during release() is
     * not run in that pass.
     */
    private CopyOnWriteArraySet<DestroyCallback> destroyCallbacks = new CopyOnWriteArraySet<>();

    public abstract static class DestroyCallback {
        public abstract void release();
    }

    @Override
    @Deprecated
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.b(true);
            if (hasLightBackground()) {
                ab.a(getResources().getDrawable(R.drawable.mz_titlebar_background_bottom_divide_white));
            } else {
                final Drawable bg = getActionBarBackground();
                ab.a(bg);
            }
        }
        // 设置 initial title color
        applyTitleStyle(false);
        // Content is loaded only after the permission check. Without confirmation, loading waits
        // for the dialog.
        requestPermissionsOrLoad(savedInstanceState, null);

        Window window = getWindow();
        window.setNavigationBarColor(Color.WHITE);
        setDecorFlag(true);
    }

    @Override
    @Deprecated
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        // While the permission dialog is open, the new intent is only stored and not handled.
        if (!permissionDialogShown) {
            requestPermissionsOrLoad(null, intent);
        }
    }

    /**
     * Request permissions and load content if permissions have been confirmed.
     *
     * @param savedInstanceState Saved instance state, passed to {@link #loadContent(Bundle)}.
     * @param intent             New intent to handle, or null to load content.
     */
    private void requestPermissionsOrLoad(final Bundle savedInstanceState,
                                          final Intent intent) {
        // Without the need for permissions, or once they are confirmed, the intent (if any) is
        // handled; otherwise content is loaded. In either case contentReady is set.
        if (!needsPermissions() || RoamingPayUtils.isUserPermissionConfirmed(this)) {
            if (intent != null) {
                onIntentHandled(intent);
            } else {
                loadContent(savedInstanceState);
            }
            contentReady = true;
            return;
        }
        final String[] permissions = {Manifest.permission.INTERNET, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_CONTACTS};
        final String[] summary = {getString(R.string.network_permissions_sub),
                getString(R.string.location_permissions_sub),
                getString(R.string.readphone_permissions_sub),
                getString(R.string.contact_permissions_sub)};
        new l(this)
                .a(getString(R.string.app_name))
                .a(
                        new l.a_2() {
                            @Override
                            public void a(
                                    final DialogInterface dialog,
                                    final boolean confirmed,
                                    final boolean checked) {
                                LogUtils.debug(
                                        "BaseActivity",
                                        "showUsePermisstionDialog(), onPerMisssionClick() "
                                                + checked);
                                // Only the checked state counts. Checking persists the
                                // confirmation and loads content. Otherwise the activity finishes,
                                // unless it is already finishing or destroyed.
                                if (checked) {
                                    RoamingPayUtils.setPermissionsConfirmed(BaseActivity.this,
                                            true);
                                    loadContent(savedInstanceState);
                                    contentReady = true;
                                    permissionDialogShown = false;
                                } else if (!isFinishing() && !isDestroyed()) {
                                    finish();
                                }
                            }
                        }
                )
                .a(
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                WebViewActivity.a(BaseActivity.this, getString(R.string.mz_privacy_policy),
                                        "file:////android_asset/privacy_policy.html");
                            }
                        }
                )
                .a(permissions, summary)
                .a()
                .show();
        // Set after show() so later onNewIntent calls skip a second request.
        permissionDialogShown = true;
    }

    /**
     * Called after permissions have been confirmed.
     * Override to load the content.
     *
     * @param savedInstanceState Saved instance state.
     * @see #needsPermissions()
     */
    @CallSuper
    protected void loadContent(final Bundle savedInstanceState) {
        FlymeEnvironment.getInstance().init(getApplicationContext(), false);
        RoamingPayUtils.isDeviceProvisioned(this);
    }

    /**
     * Called when a new Intent is handled, with permissions confirmed.
     *
     * @param intent The new Intent.
     * @see #loadContent(Bundle)
     * @see #needsPermissions()
     */
    @CallSuper
    protected void onIntentHandled(final Intent intent) {
    }

    /**
     * Set title for ActionBar and the custom title view.
     */
    protected void setTitleText(final CharSequence text) {
        if (titleView != null) {
            titleView.setText(text);
        }
        setTitle(text);
    }

    /**
     * Apply title view padding and gravity, and, when changed, the light or dark title style.
     *
     * @param light {true} for light title color, else for dark color.
     */
    protected void applyTitleStyle(final boolean light) {
        // Padding and gravity are applied on every call. Colour and back icon are applied only
        // when the light/dark style changes.
        final ActionBar ab = getSupportActionBar();
        if (ab != null) {
            if (titleView != null) {
                final int paddingLeft, paddingRight;
                // A centered title gets right padding only when no menu action takes that space.
                if (isTitleCentered()) {
                    paddingLeft = 0;
                    paddingRight = isMenuActionVisible() ? 0 : getResources()
                            .getDimensionPixelSize(R.dimen.action_bart_title_margin_right);
                    titleView.setGravity(Gravity.CENTER);
                } else {
                    paddingLeft = getResources()
                            .getDimensionPixelSize(R.dimen.action_bart_title_margin_left);
                    paddingRight = paddingLeft;
                    titleView.setGravity(
                            (Gravity.START | Gravity.CENTER_VERTICAL));
                }
                titleView.setPadding(paddingLeft, 0, paddingRight, 0);
            }
            // lightTitle starts false, so the onCreate call with false only sets padding.
            if (lightTitle == light) {
                return;
            }
            lightTitle = light;
            final CharSequence title = titleView != null ? titleView.getText() : ab.a();

            // 根据lightTitle设置返回标题的图标颜色
            if (light) {
                ab.e(R.drawable.mz_titlebar_ic_back_light);
            } else {
                ab.e(R.drawable.mz_titlebar_ic_back_dark);
            }
            // set title text again, title not changed but color may should be changed
            if (!TextUtils.isEmpty(title)) {
                final int dark = Color.BLACK;
                final int color = light ? Color.WHITE : dark;
                final ForegroundColorSpan span = new ForegroundColorSpan(color);
                final SpannableString spanTitle = new SpannableString(title);
                spanTitle.setSpan(span, 0, title.length(), 0);
                setTitleText(spanTitle);
            }
        }
    }

    protected boolean isMenuActionVisible() {
        if (optionsMenu != null) {
            // The flags value is used as a menu item id. Flag 1 matches item id 1 added in
            // onCreateOptionsMenu.
            final MenuItem toggle = optionsMenu.findItem(getMenuFlags());
            if (toggle != null) {
                return toggle.isVisible();
            }
        }
        return false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        resumed = true;
        currentActivity = BaseActivity.this;
        if (!visible) {
            onBecomeVisible();
        }
        // The activate timeout is cancelled while a loaded screen is in front and restarted in
        // onPause.
        if (contentReady) {
            NnwData.getInstance().cancelActivateTimeout();
        }
    }

    @Override
    public void onBackPressed() {
        // An IllegalStateException from the back action is logged and dropped instead of crashing.
        try {
            super.onBackPressed();
        } catch (final IllegalStateException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        visible = false;
        resumed = false;
        currentActivity = null;
        if (contentReady) {
            NnwData.getInstance().startActivateTimeout();
        }
    }

    /**
     * Called on resume after the activity has been paused before.
     */
    protected void onBecomeVisible() {
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        super.onCreateOptionsMenu(menu);
        // Bit 1 of the flags adds the highlighted history-orders item, always shown in the bar.
        if ((getMenuFlags() & 1) == 1) {
            menu.add(Menu.NONE, 1, Menu.NONE,
                    highlightText(getString(R.string.history_orders_spent))
            ).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        }
        optionsMenu = menu;
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        final int id = item.getItemId();
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }
        // Every item except home goes to onMenuItemSelected, then on to super.
        onMenuItemSelected(id);
        return super.onOptionsItemSelected(item);
    }

    /**
     * Called when a menu is selected.
     *
     * @param menuId The selected menu id.
     */
    protected void onMenuItemSelected(final int menuId) {
    }

    /**
     * @return Flags for menu items.
     */
    protected int getMenuFlags() {
        return 0;
    }

    private CharSequence highlightText(final String text) {
        return UiUtils.colorRange(text, 0, text.length(), getResources().getColor(R.color.current_theme_color));
    }

    protected boolean isFromNotification() {
        final Intent intent = getIntent();
        return intent != null && "notification".equals(intent.getStringExtra("from"));
    }

    public static Activity getCurrentActivity() {
        return currentActivity;
    }

    /**
     * Subclasses that require permissions override this method.
     * The permission dialog is shown on create or new intent while permissions are not confirmed.
     *
     * @return {true} if the Activity needs permissions.
     * @see #loadContent(Bundle)
     */
    protected boolean needsPermissions() {
        return false;
    }

    /**
     * @return whether the ActionBar uses the light background drawable
     */
    protected boolean hasLightBackground() {
        return false;
    }

    /**
     * @return Drawable for background of ActionBar
     */
    protected Drawable getActionBarBackground() {
        return null;
    }

    /**
     * @return Whether title should be centered.
     */
    protected boolean isTitleCentered() {
        return false;
    }

    @Override
    protected void onDestroy() {
        // Every callback is released before super.onDestroy, and the set is then emptied.
        for (DestroyCallback cb : destroyCallbacks) {
            cb.release();
        }
        destroyCallbacks.clear();

        super.onDestroy();
    }

    public void addDestroyCallback(DestroyCallback cb) {
        if (cb != null) {
            destroyCallbacks.add(cb);
        }
    }

    /**
     * Set SystemUiVisibility Flag.<br>
     * {@code SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR} set if {@code light} is {@code true},<br>
     * cleared else.
     *
     * @param light Light or dark.
     */
    private void setDecorFlag(boolean light) {
        // Changes only the light navigation bar bit and keeps the other visibility flags.
        int vis = getWindow().getDecorView().getSystemUiVisibility();
        final int flag = View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR;
        if (light) {
            vis |= flag;
        } else {
            vis &= ~flag;
        }
        getWindow().getDecorView().setSystemUiVisibility(vis);
    }
}
