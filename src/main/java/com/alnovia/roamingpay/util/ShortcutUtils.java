/*
 * Controls whether the app's launcher entrance component is enabled, removes a legacy home-screen
 * shortcut once, and decides when to prompt the user to add the entrance. User actions go through
 * setShortcutEnabled or the dialog, and pushed commands go through DeskEntranceMgr.updateFromPush.
 * Both paths end in DeskEntranceMgr.setEnabled, which flips the component and refreshes two static
 * caches. Flags kept in the default prefs record whether the user changed or closed the entrance,
 * entered the app, or already had the legacy shortcut removed, and pushes obey those flags. A
 * stored hint type and timestamp limit how often the prompt appears.
 */
package com.alnovia.roamingpay.util;

import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.WindowManager;

import com.alnovia.roamingpay.R;
import com.alnovia.roamingpay.account.FlymeEnvironment;
import com.alnovia.roamingpay.ui.RootActivity;
import com.alnovia.roamingpay.ui.UiUtils;
import com.alnovia.roamingpay.userintent.EntranceActivity;

import java.util.List;

import flyme.support.v7.app.AlertDialog;

public class ShortcutUtils {

    /**
     * Mirrors the entrance state once DeskEntranceMgr has queried or set it, and is null until
     * then; a true value suppresses the add-shortcut prompt.
     */
    private static Boolean enabledCache;

    /**
     * Applies a user's choice through the user path, so later pushes are ignored, and a disable
     * also marks the entrance as closed by the user. Saving hint state afterwards restarts the
     * weekly prompt timer.
     */
    public static void setShortcutEnabled(boolean enabled) {
        Context context = FlymeEnvironment.getAppContext();
        if (enabled) {
            enableEntranceAndShortcut(context);
        } else {
            disableEntrance(context);
        }
        enabledCache = enabled;
        saveHintState();
    }

    private static void enableEntranceAndShortcut(Context context) {
        DeskEntranceMgr.setEnabled(context, true, true);
        if (!DeskEntranceMgr.isOldShortcut()) {
            deleteShortcut(context);
        }
    }

    private static void disableEntrance(Context context) {
        DeskEntranceMgr.setEnabled(context, false, true);
        deleteShortcut(context);
    }

    /**
     * Asks the launcher to remove the legacy shortcut to {@link RootActivity}; done only once.
     */
    private static void deleteShortcut(Context context) {
        if (DeskEntranceMgr.isOldShortcut())
            return;

        // The flag is set before the broadcast is sent, so the request is made at most once even
        // if the launcher never acts on it.
        DeskEntranceMgr.markOldShortcut();

        Intent remove = new Intent();
        remove.setClass(context, RootActivity.class);

        // The shortcut is identified by the app name and an intent targeting RootActivity, and the
        // last extra asks for every shortcut with that component to go.
        Intent intent = new Intent("com.meizu.flyme.launcher.action.UNINSTALL_SHORTCUT");
        intent.putExtra("duplicate", false);
        intent.putExtra(Intent.EXTRA_SHORTCUT_NAME, UiUtils.getAppName());
        intent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, remove);
        // The shortcut id is added only on API levels above 25.
        if (Build.VERSION.SDK_INT > 25) {
            intent.putExtra("shortcut_id", "shortcut_roamingpay_id");
        }
        intent.putExtra("delete_all_shortcut_same_componentname", true);

        context.sendBroadcast(intent);
        LogUtils.debug("ShortCutUtils", "deleteShortcut, sentBroadcast: " + intent.getAction() + " Done.");
    }

    public static boolean isEntranceEnabled(Context context) {
        return DeskEntranceMgr.isEnabled(context);
    }

    /**
     * Reads the hint type written by saveHintState: 0 means never prompted, 1 prompted without
     * pending orders, and 2 prompted while orders were pending.
     */
    private static boolean shouldShowHint() {
        // Once the entrance is known to be enabled there is nothing to offer, so no prompt.
        if (enabledCache != null && enabledCache) {
            LogUtils.debug("ShortCutUtils", "okToHint() 0-return " + enabledCache);
            return false;
        }

        SharedPreferences prefs = PrefsManager.getDefault().createPrefs();
        int lastHintType = prefs.getInt("shortcut_hint_type", 0);
        LogUtils.debug("ShortCutUtils", "okToHint() lastHintType: " + lastHintType);

        if (lastHintType == 0) {
            return true;
        } else if (lastHintType == 1) {
            // After a type-1 prompt, pending orders allow a new prompt at once; otherwise a week
            // must pass, e.g. a prompt eight days ago gives a difference above WEEK_IN_MILLIS and
            // returns true.
            if (OrderManager.hasPendingOrders()) {
                return true;
            }
            long lastHintTime = prefs.getLong("shortcut_hint_time", 0);
            LogUtils.debug("ShortCutUtils", "okToHint() lastHintTime: " + UiUtils.formatDate(lastHintTime));

            // okay to hint whenever has pending order
            // or over a week from last pop-up without pending order
            return System.currentTimeMillis() - lastHintTime > DateUtils.WEEK_IN_MILLIS;
        } else {
            if (lastHintType == 2) {
                // last hint was shown with pending orders: hint again only without orders, a week later
                if (!OrderManager.hasPendingOrders()) {
                    long lastHintTime = prefs.getLong("shortcut_hint_time", 0);
                    LogUtils.debug("ShortCutUtils", "okToHint() lastHintTime: " + UiUtils.formatDate(lastHintTime));
                    return System.currentTimeMillis() - lastHintTime > DateUtils.WEEK_IN_MILLIS;
                }
            }

            // Any other stored type, or type 2 while orders are still pending, gives no prompt.
            return false;
        }
    }

    /**
     * Stores type 2 if orders are pending, else type 1, with the current time; apply() writes the
     * prefs asynchronously.
     */
    private static void saveHintState() {
        int hintType = OrderManager.hasPendingOrders() ? 2 : 1;
        PrefsManager.getDefault().createPrefs().edit()
                .putInt("shortcut_hint_type", hintType)
                .putLong("shortcut_hint_time", System.currentTimeMillis())
                .apply();
    }

    /**
     * The callback runs at once when no prompt is due, or from the dialog's dismiss listener
     * otherwise, so the caller is resumed in either case.
     */
    public static void showAddShortcutDialog(RootActivity activity, final ShortcutCallback callback) {
        if (!shouldShowHint()) {
            callback.onComplete();
            return;
        }

        // State is saved as the dialog is shown, so a prompt counts toward the weekly limit even
        // when the user cancels.
        saveHintState();
        final Context appContext = activity.getApplicationContext();
        AlertDialog dialog = new AlertDialog.a_2(activity, R.style.Theme_Flyme_AppCompat_Light_Dialog_Alert)
                .a(R.string.btn_add_shortcut, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Uses the user path, so the choice is recorded as user-made and later
                        // pushes are ignored.
                        enableEntranceAndShortcut(appContext);
                    }
                }).b(android.R.string.cancel, null)
                .b(activity.getString(R.string.ask_user_to_add_shortcut))
                .a(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        callback.onComplete();
                    }
                }).a(false)
                .b();
        dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        dialog.show();
    }

    public interface ShortcutCallback {
        void onComplete();
    }

    /**
     * Runs the launch hook, persists a pending user entry, and removes the legacy shortcut once
     * the entrance is enabled.
     */
    public static void checkShortcut() {
        final Context context = FlymeEnvironment.getAppContext();

        onAppLaunch(context);

        // needUserEnter is a public flag set by other code; persisting it makes a later
        // closeUnused push skip.
        if (DeskEntranceMgr.needUserEnter) {
            DeskEntranceMgr.markUserEntered();
        }

        if (!DeskEntranceMgr.isOldShortcut()) {
            if (DeskEntranceMgr.isEnabled(context)) deleteShortcut(context);
        }
    }

    public static void onAppLaunch(Context context) {
    }


    /**
     * Owns the entrance activity's component state and the persistent flags that gate pushed
     * commands.
     */
    public static class DeskEntranceMgr {

        /**
         * Cached component state, filled by isEnabled or setEnabled and always written together
         * with the outer class's cache.
         */
        private static Boolean enabledCache;
        public static boolean needUserEnter;

        public static boolean isUserClosed() {
            return PrefsManager.getDefault().getBoolean("rp_de_user_closed", false);
        }

        public static boolean isUpdatedByUser() {
            return PrefsManager.getDefault().getBoolean("rp_de_updated_by_user", false);
        }

        public static boolean isUserEntered() {
            return PrefsManager.getDefault().getBoolean("rp_de_user_enter", false);
        }

        public static void markUserClosed() {
            PrefsManager.getDefault().putBoolean("rp_de_user_closed", true);
        }

        public static void markUserEntered() {
            PrefsManager.getDefault().putBoolean("rp_de_user_enter", true);
        }

        public static void markUpdatedByUser() {
            PrefsManager.getDefault().putBoolean("rp_de_updated_by_user", true);
        }

        public static boolean isOldShortcut() {
            return PrefsManager.getDefault().getBoolean("rp_de_old_shortcut", false);
        }

        public static void markOldShortcut() {
            PrefsManager.getDefault().putBoolean("rp_de_old_shortcut", true);
        }

        /**
         * Does nothing once the user has changed the entrance. Pushes pass byUser false, so they
         * never set the user flags themselves.
         */
        public static void updateFromPush(Context context, String shortcut) {
            if (isUpdatedByUser()) {
                LogUtils.verbose("ShortCutUtils", "updateFromPush() skip, updated by user.");
                return;
            }

            LogUtils.verbose("ShortCutUtils", "updateFromPush() " + shortcut);
            // Null or empty commands skip the switch, which would throw on a null string; unknown
            // commands match no case and do nothing.
            if (!TextUtils.isEmpty(shortcut)) {
                switch (shortcut) {
                    case "openAll":
                        setEnabled(context, true, false);
                        break;

                    case "forceCloseAll":
                        if (isUserClosed()) {
                            LogUtils.verbose("ShortCutUtils", "updateFromPush() skip, closed by user.");
                            break;
                        }
                        setEnabled(context, false, false);
                        break;

                    case "forceCloseNoOrders":
                        if (isUserClosed()) {
                            LogUtils.verbose("ShortCutUtils", "updateFromPush() skip, closed by user.");
                            break;
                        }
                        // With even one pending order the entrance stays enabled.
                        if (OrderManager.hasPendingOrders()) {
                            LogUtils.verbose("ShortCutUtils", "updateFromPush() skip, has orders.");
                            break;
                        }
                        setEnabled(context, false, false);
                        break;

                    case "closeUnused":
                        if (isUserEntered()) {
                            LogUtils.verbose("ShortCutUtils", "updateFromPush() skip, clicked by user.");
                            break;
                        }
                        setEnabled(context, false, false);
                        break;
                }
            }
        }

        /**
         * Returns the cached state when set; otherwise queries launcher activities for this
         * package's EntranceActivity and stores the result in both caches. A null context yields
         * false without caching anything.
         */
        public static boolean isEnabled(Context context) {
            if (enabledCache != null) {
                return enabledCache;
            }

            if (context == null) {
                return false;
            }

            PackageManager manager = context.getApplicationContext().getPackageManager();
            Intent queryIntent = new Intent(Intent.ACTION_MAIN);
            queryIntent.addCategory(Intent.CATEGORY_LAUNCHER);
            List<ResolveInfo> results = manager.queryIntentActivities(queryIntent, 0);
            for (ResolveInfo entry : results) {
                if ("com.alnovia.roamingpay".equals(entry.activityInfo.packageName)
                        && EntranceActivity.class.getName().equals(entry.activityInfo.name)) {
                    LogUtils.debug("DeskEntranceMgr", "isEnabled: true");
                    return ShortcutUtils.enabledCache = enabledCache = true;
                }
            }

            LogUtils.debug("DeskEntranceMgr", "isEnabled: false");
            return ShortcutUtils.enabledCache = enabledCache = false;
        }

        /**
         * A null context changes nothing, not even the caches. User flags are written only when
         * byUser is set and the app context exists.
         */
        public static void setEnabled(Context context, boolean enabled, boolean byUser) {
            if (context == null) {
                LogUtils.debug("DeskEntranceMgr", "setEnabled break, no context");
                return;
            }

            if (byUser && FlymeEnvironment.getAppContext() != null) {
                markUpdatedByUser();
                if (!enabled) markUserClosed();
            }

            PackageManager manager = context.getPackageManager();
            ComponentName entrance = new ComponentName("com.alnovia.roamingpay", EntranceActivity.class.getName());
            // DONT_KILL_APP keeps the process running while the component state changes.
            manager.setComponentEnabledSetting(entrance, enabled ?
                    PackageManager.COMPONENT_ENABLED_STATE_ENABLED
                    : PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                    PackageManager.DONT_KILL_APP);
            // Both caches take the new value directly, so isEnabled reflects this call without
            // another package query.
            ShortcutUtils.enabledCache = enabledCache = enabled;
            LogUtils.debug("DeskEntranceMgr", "setEnabled: " + enabled);
        }
    }
}
