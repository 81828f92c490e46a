/*
 * Keeps a process-wide singleton holding the signed-in account uid and a cached auth token with
 * its fetch time, and fans token results out to registered listeners. init runs once. It keeps the
 * application context, reads the uid from AccountManager, creates the authenticator and registers
 * for account changes. It then starts a first token request and initializes many app subsystems.
 * requestToken works through checks for login, cached token, init, network, permission and an
 * in-flight request before passing authCallback to the authenticator. The callback's handlers then
 * deliver success, an error or a sign-in intent to the listeners. Reads and writes of flymeToken
 * mostly lock INSTANCE, while requestingToken, the uid and the nickname are plain fields.
 */
package com.alnovia.roamingpay.account;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.OnAccountsUpdateListener;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.alnovia.auth.IdCardInfoStore;
import com.alnovia.auth.RemainingDataManager;
import com.alnovia.auth.UserInfo;
import com.alnovia.roamingpay.wrapper.SystemFeatureFlags;
import com.alnovia.roamingpay.wrapper.TelephonyServices;
import com.alnovia.roamingpay.area.ContinentsLocalCache;
import com.alnovia.roamingpay.area.HistoryOrderCache;
import com.alnovia.roamingpay.error.UseErrorLog;
import com.alnovia.roamingpay.softsim.ConnectivityMonitor;
import com.alnovia.roamingpay.softsim.CurrentNetworksList;
import com.alnovia.roamingpay.softsim.ServiceStateCache;
import com.alnovia.roamingpay.softsim.SimInfoCache;
import com.alnovia.roamingpay.softsim.SimStateManager;
import com.alnovia.roamingpay.softsim.SoftSimServiceController;
import com.alnovia.roamingpay.softsim.SubIdMonitor;
import com.alnovia.roamingpay.ui.RoamingPayApplication;
import com.alnovia.roamingpay.ui.UiUtils;
import com.alnovia.roamingpay.util.DebugHelper;
import com.alnovia.roamingpay.util.LogUtils;
import com.alnovia.roamingpay.util.NotificationMgr;
import com.alnovia.roamingpay.util.RoamingPayUtils;
import com.alnovia.weexmanager.JsPageManager;

import java.util.Calendar;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class FlymeEnvironment {
    /**
     * Cached device id for getImei; it is set directly by setDebugImei or filled on the first
     * successful getImei call.
     */
    private static String debugImei;
    /**
     * Limits readFlymeUid to one log line per account change; onAccountsUpdated resets it.
     */
    private boolean uidLogged;
    /**
     * Eager singleton that also serves as the lock for flymeToken.
     */
    static final FlymeEnvironment INSTANCE = new FlymeEnvironment();
    /**
     * Last error string requestToken reported. It only suppresses repeated log lines; the listener
     * is notified every time.
     */
    private String lastError;
    String flymeUid = null;
    private String nickname = null;
    private String phone = null;
    private String icon = null;
    String flymeToken = null;
    /**
     * Wall-clock milliseconds when onSuccess last stored a token; it is 0 until then.
     */
    long tokenTime = 0;
    /**
     * True while an authenticator request is outstanding. requestToken returns early while it is
     * set, and the authCallback handlers ignore results while it is false.
     */
    boolean requestingToken = false;
    private Context appContext = null;
    private com.meizu.account.a.b authenticator = null;
    /**
     * Copy-on-write, so a one-shot listener can remove itself during a notify loop; the loop
     * iterates a snapshot and throws no ConcurrentModificationException.
     */
    List<FlymeTokenListener> listeners = new CopyOnWriteArrayList<>();
    /**
     * One shared callback for every request. Its requestActivity is the activity that may show a
     * sign-in intent.
     */
    private AuthCallback authCallback = new AuthCallback() {
        @Override
        public void onHandleIntent(Intent intent) {
            String errorString;
            // Each handler calls cancelAuthenticator first. It then drops the outcome, clearing
            // only the activity, when no request is marked in flight.
            FlymeEnvironment.this.cancelAuthenticator();
            // Picks one of two error strings depending on whether a uid is known.
            if (TextUtils.isEmpty(FlymeEnvironment.this.flymeUid)) {
                errorString = "未登录Flyme账户";
            } else {
                errorString = "Flyme账户未授权";
            }
            LogUtils.info("FlymeEnvironment", "AuthListener.onHandleIntent() " + errorString + ", mFlymeUid: " + FlymeEnvironment.this.flymeUid + ", mRequestActivity: " + this.requestActivity + ", mRequestingToken: " + FlymeEnvironment.this.requestingToken);
            if (!FlymeEnvironment.this.requestingToken) {
                clearActivity();
                return;
            }
            // requestingToken is cleared before the intent is launched, so a requestToken after
            // sign-in starts a new request.
            FlymeEnvironment.this.requestingToken = false;
            // The intent is launched only from an activity that is neither finishing nor
            // destroyed; that activity's onActivityResult sees request code 1. Listeners then get
            // onIntentHandled instead of an error.
            if (this.requestActivity != null && !this.requestActivity.isFinishing() && !this.requestActivity.isDestroyed()) {
                this.requestActivity.startActivityForResult(intent, 1);
                FlymeEnvironment.this.notifyIntentHandled();
                clearActivity();
                return;
            }
            // With no usable activity, listeners receive the error text, and testers also see a
            // toast.
            if (DebugHelper.rpTesterEnabled) {
                RoamingPayUtils.showShortToast(UiUtils.getAppName() + ": " + errorString);
            }
            FlymeEnvironment.this.notifyTokenError(errorString);
            clearActivity();
        }

        @Override
        public void onError(int errorId, String details, String req) {
            FlymeEnvironment.this.cancelAuthenticator();
            LogUtils.warn("FlymeEnvironment", "AuthListener.onError() " + details + ", mListeners: " + FlymeEnvironment.this.listeners + ", fe:" + FlymeEnvironment.this);
            if (!FlymeEnvironment.this.requestingToken) {
                clearActivity();
                return;
            }
            FlymeEnvironment.this.requestingToken = false;
            // Dropping the cached token keeps a later requestToken from returning the old value
            // through its cached-token branch.
            synchronized (FlymeEnvironment.INSTANCE) {
                FlymeEnvironment.this.flymeToken = null;
            }
            FlymeEnvironment.this.notifyTokenError(details);
            clearActivity();
        }

        @Override
        public void onSuccess(String token, String req) {
            FlymeEnvironment.this.cancelAuthenticator();
            LogUtils.debug("FlymeEnvironment", "requestFlymeToken() onSuccess:" + (TextUtils.isEmpty(token) ? "null" : "Not-empty") + ", mListeners: " + FlymeEnvironment.this.listeners);
            if (!FlymeEnvironment.this.requestingToken) {
                clearActivity();
                return;
            }
            // The fetch time is stamped and the token stored first. User info is then requested
            // and listeners notified. requestingToken is cleared last, but a requestToken made
            // inside onTokenSuccess still returns through the cached-token branch because
            // flymeToken is already set.
            FlymeEnvironment.this.tokenTime = System.currentTimeMillis();
            synchronized (FlymeEnvironment.INSTANCE) {
                FlymeEnvironment.this.flymeToken = token;
            }
            FlymeEnvironment.this.requestUserInfo(token);
            FlymeEnvironment.this.notifyTokenRequested(token);
            FlymeEnvironment.this.requestingToken = false;
            clearActivity();
        }
    };
    /**
     * On account changes, a different uid resets the token and starts a listener-less request. A
     * missing uid clears the nickname and reports "Not logined" to every listener. Otherwise the
     * nickname is loaded if none is known and the profile is saved.
     */
    private OnAccountsUpdateListener accountsListener = new OnAccountsUpdateListener() {
        @Override
        public void onAccountsUpdated(Account[] accounts) {
            // Re-enables the one-time uid log line so the new account can be logged.
            FlymeEnvironment.this.uidLogged = false;
            String uid = FlymeEnvironment.this.readFlymeUid();
            if (!TextUtils.equals(FlymeEnvironment.this.flymeUid, uid)) {
                FlymeEnvironment.this.logDebug("onAccountsUpdated, uid is not same,update token.");
                FlymeEnvironment.this.flymeUid = uid;
                synchronized (FlymeEnvironment.INSTANCE) {
                    FlymeEnvironment.this.flymeToken = null;
                }
                // The token was nulled just above, so this request cannot short-circuit on the
                // previous account's token.
                FlymeEnvironment.this.requestToken((FlymeTokenListener) null);
            }
            if (TextUtils.isEmpty(uid)) {
                FlymeEnvironment.this.nickname = null;
                FlymeEnvironment.this.notifyTokenError("Not logined");
                return;
            }
            if (FlymeEnvironment.this.nickname == null) {
                // With a uid but no nickname, the display name is fetched asynchronously.
                FlymeAccountHelper.loadAccountInfoIfNeed(getAppContext());
            }
            SimInfoCache.saveProfileAsync();
        }
    };

    private FlymeEnvironment() {
    }

    public static FlymeEnvironment getInstance() {
        return INSTANCE;
    }

    public void init(Context context, boolean isProcessFork) {
        initInternal(context, isProcessFork);
    }

    private void initInternal(Context context, boolean isProcessFork) {
        // Runs once: a null context, or an appContext set by an earlier call, makes the call a
        // no-op. Storing the application context keeps no reference to the caller's component.
        if (context == null || this.appContext != null) {
            return;
        }
        LogUtils.verbose("FlymeEnvironment", "onCreate() app context=" + context.getApplicationContext());
        RoamingPayApplication.onUserEnter();
        this.appContext = context.getApplicationContext();
        JsPageManager.restoreFromPrefs(this.appContext);
        IdCardInfoStore.getInstance().clearPhotosIfEmpty();
        DebugHelper.initialize(this.appContext);
        com.alnovia.base.BaseModule.init(this.appContext);
        // "phone" is the telephony system service name, Context.TELEPHONY_SERVICE.
        this.telephonyManager = (TelephonyManager) this.appContext.getSystemService("phone");
        // accountManager must be assigned before readFlymeUid, which returns an empty string while
        // it is null.
        this.accountManager = AccountManager.get(this.appContext);
        this.flymeUid = readFlymeUid();
        // The authenticator must exist before the requestToken call below; otherwise that call
        // logs "not inited" and returns.
        this.authenticator = new com.meizu.account.a.b(this.appContext, "basic");
        // Passing true makes AccountManager call accountsListener once right away, on a Handler
        // bound to the thread running init.
        this.accountManager.addOnAccountsUpdatedListener(this.accountsListener, new Handler(), true);
        UserInfo.getInstance().init();
        RemainingDataManager.getInstance().init();
        // First token request with no listener; its result only fills the cache.
        requestToken((FlymeTokenListener) null);
        SubIdMonitor.init(this.appContext);
        NotificationMgr.init(this.appContext);
        HistoryOrderCache.getIntl().init();
        HistoryOrderCache.getHome().init();
        ContinentsLocalCache.getInstance().register();
        ServiceStateCache.getInstance().ensureLoaded();
        ConnectivityMonitor.getInstance().ensureInitialized();
        SimStateManager.getInstance().initStates();
        CurrentNetworksList.getInstance().setContext(context);
        // The soft SIM service is initialized only when isProcessFork is false.
        if (!isProcessFork) {
            SoftSimServiceController.getInstance().initService(this.appContext);
        }
    }

    /**
     * Uses an equals-based contains check, so a listener added twice is still notified once per
     * event.
     */
    public void addTokenListener(FlymeTokenListener listener) {
        if (!this.listeners.contains(listener)) {
            this.listeners.add(listener);
            logDebug("addFlymeTokenListener() listener:" + listener + ", mListeners: " + this.listeners);
        }
    }

    /**
     * Besides unregistering, releases the listener's activity from the listener itself and from
     * authCallback when both hold the same instance. A null listener skips that part but still
     * reaches the empty check, which cancels the authenticator once no listeners remain.
     */
    public void removeTokenListener(FlymeTokenListener listener) {
        if (listener != null) {
            if (this.listeners.remove(listener)) {
                logDebug("removeFlymeTokenListener() listener:" + listener + ", mListeners: " + this.listeners);
            }
            clearRequestActivity(listener.requestActivity);
            listener.clearActivity();
        }
        if (this.listeners.isEmpty()) {
            cancelAuthenticator();
        }
    }

    private void notifyTokenRequested(String token) {
        logDebug("notifyFlymeTokenRequested to " + this.listeners);
        for (FlymeTokenListener listener : this.listeners) {
            notifyTokenSuccess(listener, token);
        }
    }

    private void notifyTokenSuccess(FlymeTokenListener listener, String token) {
        if (listener != null) {
            listener.onTokenSuccess(token);
            // A listener built with removeAfterCallback true is one-shot: it is removed right
            // after its success callback.
            if (listener.removeAfterCallback) {
                removeTokenListener(listener);
            }
        }
    }

    final void notifyTokenError(String errorMsg) {
        // While fake data is active, errors are dropped and no listener sees them.
        if (DebugHelper.fakeDataActive) {
            return;
        }
        if (!this.listeners.isEmpty()) {
            LogUtils.debug("FlymeEnvironment", "notifyFlymeTokenError[" + errorMsg + "] to " + this.listeners);
            for (FlymeTokenListener listener : this.listeners) {
                notifyErrorToListener(errorMsg, listener);
            }
        }
    }

    private void notifyErrorToListener(String errorMsg, FlymeTokenListener listener) {
        if (listener != null) {
            listener.onTokenError(errorMsg);
            // One-shot listeners are also removed after an error; onIntentHandled never removes
            // them.
            if (listener.removeAfterCallback) {
                removeTokenListener(listener);
            }
        }
    }

    final void notifyIntentHandled() {
        LogUtils.debug("FlymeEnvironment", "notifyFlymeTokenHandleIntent to " + this.listeners);
        for (FlymeTokenListener listener : this.listeners) {
            if (listener != null) {
                listener.onIntentHandled();
            }
        }
    }

    /**
     * An empty token always counts as due. Otherwise, after a 12-hour threshold (43200000 ms)
     * applied to tokenTime minus now, the day of month of tokenTime is compared with today's.
     * Example: a token stored on the 3rd and checked on the 4th returns true, while a check later
     * on the 3rd returns false.
     */
    private boolean shouldRequestToken() {
        boolean tokenEmpty;
        synchronized (INSTANCE) {
            tokenEmpty = TextUtils.isEmpty(this.flymeToken);
        }
        if (tokenEmpty) {
            return true;
        }
        long now = System.currentTimeMillis();
        long interval = this.tokenTime - now;
        if (interval >= 43200000) {
            return true;
        }
        // Otherwise refresh only when the token was obtained on another day of the month
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(this.tokenTime);
        // Field 5 is Calendar.DAY_OF_MONTH, so only day numbers are compared; the 3rd of one month
        // and the 3rd of the next count as the same day.
        int oldDay = calendar.get(5);
        calendar.setTimeInMillis(now);
        int nowDay = calendar.get(5);
        if (nowDay == oldDay) {
            return false;
        }
        return true;
    }

    public void requestToken(FlymeTokenListener listener) {
        Activity activity = null;
        if (listener != null) {
            activity = listener.requestActivity;
        }
        Activity requestActivity = activity;
        logDebug("requestFlymeToken()... listener:" + listener + ", requestActivity: " + requestActivity + " uid: " + this.flymeUid + ", mListeners: " + this.listeners);
        // Fake mode caches a fixed token, so the cached-token branch below answers as long as the
        // login check passes.
        if (DebugHelper.fakeDataActive) {
            this.flymeToken = "flyme_token";
        }
        if (listener != null) {
            addTokenListener(listener);
            // A caller with no activity, when no uid is known, gets "Not logined" at once. A
            // caller with an activity goes on, so a sign-in intent can be shown from it. Either
            // way the listener has already been registered.
            if (requestActivity == null && !isLoggedIn()) {
                if (!TextUtils.equals("Not logined", this.lastError)) {
                    LogUtils.info("FlymeEnvironment", "requestFlymeToken() notify Error{Not logined} to " + listener);
                }
                this.lastError = "Not logined";
                notifyErrorToListener("Not logined", listener);
                return;
            }
        }
        // A cached token goes straight to this one listener with no refresh check.
        // notifyTokenSuccess ignores a null listener.
        if (!TextUtils.isEmpty(this.flymeToken)) {
            logDebug("requestFlymeToken() mFlymeToken Not-Empty, notify " + listener);
            notifyTokenSuccess(listener, this.flymeToken);
            return;
        }
        // authenticator stays null until init has run.
        if (this.authenticator == null) {
            LogUtils.warn("FlymeEnvironment", "requestFlymeToken() skip... not inited.");
            return;
        }
        // Network and permission errors go only to this listener, not to the others registered.
        if (!RoamingPayUtils.isSoftSimNetworkReady()) {
            if (!TextUtils.equals("Network Disconnected", this.lastError)) {
                logInfo("requestFlymeToken() notify Error{Network Disconnected} to " + listener);
            }
            this.lastError = "Network Disconnected";
            notifyErrorToListener("Network Disconnected", listener);
            return;
        }
        if (SystemFeatureFlags.ctaEnabled && !RoamingPayUtils.isPermissionsConfirmed(this.appContext)) {
            if (!TextUtils.equals("No Permission", this.lastError)) {
                logInfo("requestFlymeToken() notify Error{No permission} to " + listener);
            }
            this.lastError = "No Permission";
            notifyErrorToListener("No Permission", listener);
            return;
        }
        // The shared callback keeps its current activity while it is alive and adopts the new one
        // only when the slot is empty, finishing or destroyed. With two callers, the first live
        // activity shows any sign-in intent.
        if (this.authCallback.requestActivity == null || this.authCallback.requestActivity.isFinishing() || this.authCallback.requestActivity.isDestroyed()) {
            this.authCallback.requestActivity = requestActivity;
        }
        // Only one request is in flight at a time. A caller arriving now was already added to
        // listeners above and is notified when that request finishes.
        if (this.requestingToken) {
            logDebug("requestFlymeToken() mRequestingToken....");
            return;
        }
        // The result only decides whether the cache is reset and what the log line says; the
        // request below is made in both cases.
        boolean shouldRequestToken = shouldRequestToken();
        if (shouldRequestToken) {
            this.flymeToken = null;
        } else {
            shouldRequestToken = false;
        }
        // Set before the call so the authCallback handlers accept this request's outcome.
        this.requestingToken = true;
        this.authenticator.a(true, false, null, this.authCallback);
        logInfo("requestFlymeToken() !!! activity: " + requestActivity + ", shouldRequestToken: " + shouldRequestToken);
        // In fake-data mode the caller also receives a single-space token directly.
        if (DebugHelper.fakeDataActive && listener != null) {
            listener.onTokenSuccess(" ");
        }
    }

    /**
     * Does nothing before init, while authenticator is still null.
     */
    public void cancelAuthenticator() {
        if (this.authenticator != null) {
            this.authenticator.a();
            logInfo("cancelAuthenticator() !");
        }
    }

    /**
     * Compares by identity, so removing one listener does not drop an activity that another caller
     * placed in the callback.
     */
    private void clearRequestActivity(Activity activity) {
        if (this.authCallback.requestActivity == activity) {
            this.authCallback.clearActivity();
        }
    }

    public static void setDebugImei(String imei) {
        debugImei = imei;
    }

    /**
     * Resolves the id once and caches it: the telephony device id, replaced by a debug value when
     * one is set. An empty result reports type 21 (NoIMEIError) only once per process. It then
     * returns a fixed fallback that is not cached, so later calls resolve again.
     */
    public static String getImei() {
        RoamingPayUtils.loadTestDeviceInfo();
        if (TextUtils.isEmpty(debugImei)) {
            debugImei = TelephonyServices.getDeviceId();
            String customImei = DebugHelper.getDebugImei();
            if (!TextUtils.isEmpty(customImei)) {
                debugImei = customImei;
                getInstance().logInfo("get Debug Imei: " + debugImei);
            }
            String message = null;
            // The debug no-IMEI switch blanks the id only until the first report; after that, real
            // ids pass through.
            if (!imeiErrorReported && DebugHelper.debugNoImei) {
                debugImei = null;
                message = "Debug";
            }
            if (TextUtils.isEmpty(debugImei)) {
                if (!imeiErrorReported) {
                    imeiErrorReported = true;
                    UseErrorLog.addError(21, message, new String[0]);
                }
                return "8888888888888";
            }
        }
        return debugImei;
    }

    /**
     * Adds a mutable requestActivity slot to the callback type handed to the authenticator.
     */
    abstract class AuthCallback implements com.meizu.account.a.c {
        Activity requestActivity = null;

        AuthCallback() {
        }

        void clearActivity() {
            this.requestActivity = null;
        }
    }

    /**
     * Only the cached value is cleared. The next requestToken starts a new request unless one is
     * already in flight.
     */
    public void clearToken() {
        synchronized (INSTANCE) {
            this.flymeToken = null;
        }
        logInfo("clearFlymeToken()...");
    }

    public String getToken() {
        // With fake data enabled, an empty token reads as a fixed value.
        if (DebugHelper.fakeDataEnabled && TextUtils.isEmpty(this.flymeToken)) {
            return "flyme_token";
        }
        String str;
        synchronized (INSTANCE) {
            str = this.flymeToken;
        }
        return str;
    }

    public String getUid() {
        // An empty uid is read again from AccountManager on every call, so getUid and isLoggedIn
        // can see a sign-in before the update listener fires.
        if (TextUtils.isEmpty(this.flymeUid)) {
            this.flymeUid = readFlymeUid();
        }
        return this.flymeUid;
    }

    public String getNickname() {
        // An empty nickname is replaced by the uid and stored, so it stays until something else
        // assigns nickname.
        if (TextUtils.isEmpty(this.nickname)) {
            this.nickname = this.flymeUid;
        }
        return this.nickname;
    }

    public String getIcon() {
        return this.icon;
    }

    public String getPhone() {
        return this.phone;
    }

    public void setNickname(String nickname) {
        if (nickname == null) {
            this.nickname = this.flymeUid;
        } else {
            this.nickname = nickname;
        }
    }

    public static boolean isLoggedIn() {
        return !TextUtils.isEmpty(getInstance().getUid());
    }

    public static boolean hasToken() {
        return !TextUtils.isEmpty(getInstance().getToken());
    }

    /**
     * Returns a fixed uid in fake mode, an empty string before init, the first account's name when
     * accounts of the type exist, and null otherwise. Callers test with TextUtils.isEmpty, so both
     * empty and null mean logged out.
     */
    private String readFlymeUid() {
        if (DebugHelper.fakeDataActive) {
            return "88888888";
        }
        if (this.accountManager == null) {
            LogUtils.debugWithStack("getAccountsByType", "mAccountManager is null");
            return "";
        }
        Account[] accounts = this.accountManager.getAccountsByType("com.meizu.account");
        if (accounts != null && accounts.length != 0) {
            if (!TextUtils.equals(this.flymeUid, accounts[0].name) && !this.uidLogged) {
                logInfo("getFlymeUidFromAccountManager() " + accounts[0].name);
                this.uidLogged = true;
            }
            return accounts[0].name;
        }
        if (!this.uidLogged) {
            logDebug("getFlymeUidFromAccountManager() don't fould account with type:com.meizu.account");
            this.uidLogged = true;
        }
        return null;
    }

    public static Context getAppContext() {
        return getInstance().appContext;
    }
    /**
     * Both managers are assigned in init and stay null before it.
     */
    private AccountManager accountManager;
    private TelephonyManager telephonyManager;

    public static TelephonyManager getTelephonyManager() {
        return getInstance().telephonyManager;
    }

    /**
     * Called from onSuccess, after init has set the authenticator. getString throws on a missing
     * key, so fields after the missing one keep their old values; a failure is only logged.
     */
    final void requestUserInfo(String token) {
        this.authenticator.a(token, new com.meizu.account.a.d() {
            @Override
            public void onSuccess(JSONObject userinfo) {
                FlymeEnvironment.this.logDebug("requestUserInfo: " + userinfo);
                try {
                    FlymeEnvironment.this.icon = userinfo.getString("icon");
                    FlymeEnvironment.this.nickname = userinfo.getString("nickname");
                    FlymeEnvironment.this.phone = userinfo.getString("phone");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailed(int code, String message) {
                FlymeEnvironment.this.logInfo("requestUserInfo failed");
            }
        });
    }

    /**
     * Logs at debug level every time, unlike logDebug, which also needs verbose logging on.
     */
    private void logInfo(String msg) {
        LogUtils.debug("FlymeEnvironment", msg);
    }

    private void logDebug(String msg) {
        if (LogUtils.verboseEnabled) {
            LogUtils.debug("FlymeEnvironment", msg);
        }
    }

    /**
     * Callback base with no-op defaults; subclasses override only the events they need.
     * removeAfterCallback makes it one-shot for success and error. requestActivity is the activity
     * that may show a sign-in intent.
     */
    public static class FlymeTokenListener {
        public boolean removeAfterCallback;
        public Activity requestActivity;

        public FlymeTokenListener(boolean removeAfterCallback) {
            this.removeAfterCallback = removeAfterCallback;
        }

        public FlymeTokenListener(Activity requestActivity, boolean removeAfterCallback) {
            this.removeAfterCallback = removeAfterCallback;
            this.requestActivity = requestActivity;
        }

        public void clearActivity() {
            this.requestActivity = null;
        }

        /**
         * Exact match against one fixed error string.
         */
        public static boolean isUserCancelled(String errorMsg) {
            return "用戶取消".equals(errorMsg);
        }

        public void onIntentHandled() {
        }

        public void onTokenSuccess(String token) {
        }

        public void onTokenError(String message) {
        }
    }

    /**
     * Set after the first NoIMEIError report. It also stops the debug no-IMEI switch from blanking
     * the id again.
     */
    private static boolean imeiErrorReported = false;
}
