/*
 * Adds account handling and timed retries to ContentLoader. A load first checks the soft SIM
 * network and the account. With a token it loads normally. When logged in without a token it
 * requests one through loginCallback and reloads once the token arrives. When logged out it
 * clears. Failures while logged in either request a new token, for unauthorized results, or
 * schedule delayed reloads on a main-thread handler up to getMaxRetries. An explicit load or a
 * successful result with data resets the retry count.
 */
package com.alnovia.roamingpay.area;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.alnovia.roamingpay.account.FlymeEnvironment;
import com.alnovia.roamingpay.account.FlymeEnvironment.FlymeTokenListener;
import com.alnovia.roamingpay.request.ResponseData;
import com.alnovia.roamingpay.util.DebugHelper;
import com.alnovia.roamingpay.util.LogUtils;
import com.alnovia.roamingpay.util.RoamingPayUtils;

public abstract class LoginContentLoader extends ContentLoader {

    /**
     * Number of delayed reloads scheduled since the last reset. It returns to 0 after cancelRetry
     * or when the limit is reached.
     */
    private int retryCount;

    /**
     * Last token received by loginCallback; null until the first success.
     */
    private String token;
    private Handler retryHandler;

    public LoginContentLoader() {
        super();
    }

    /**
     * Unlike load, this keeps the retry count because it goes through loadWithListener.
     */
    protected void reloadAfterLogin() {
        loadWithListener(null);
    }

    @Override
    public void load(ContentListener listener) {
        // An explicit load restarts retry counting and drops any queued retry.
        cancelRetry();
        loadWithListener(listener);
    }

    /**
     * With the soft SIM network down nothing is requested. A logged-out user gets status 11 and
     * cleared data; clear resets it to 0 afterwards.
     */
    protected void loadWithListener(ContentListener listener) {
        addListener(listener);
        if (!RoamingPayUtils.isSoftSimNetworkReady()) {
            if (FlymeEnvironment.isLoggedIn()) {
                onLoadStart();
            } else {
                loadStatus = 11;
                clear();
            }

            notifyListener(listener);
            return;
        }

        // ContentLoader.load is called directly, so retry state set here survives. A load already
        // in progress still returns early there.
        if (FlymeEnvironment.hasToken()) {
            if (isEmpty()) {
                onLoadStart();
            }
            super.load(listener);
        } else if (FlymeEnvironment.isLoggedIn()) {
            logInfo("loadContent() FlymeEnvironment.isLogined()");
            loginAndLoad();
        } else {
            // clear resets the status just set to 12 back to 0 before notifying.
            logInfo("loadContent() STATUS_LOAD_FAILED_ACCOUNT");
            loadStatus = 12;
            clear();
        }
    }

    @Override
    protected abstract void notifyListener(ContentListener listener);

    @Override
    protected abstract void parseResponse(ResponseData responseData);

    /**
     * Schedules a delayed reload until the retry limit is reached.
     */
    private void scheduleRetry() {
        // With the defaults, the first failure schedules retry 1 after 10 s and the second
        // schedules retry 2. The third finds retryCount at 2, resets it to 0 and stops, so a later
        // failure starts a new sequence.
        if (retryCount >= getMaxRetries()) {
            retryCount = 0;
            LogUtils.debug(getTag(), "retryLoadData(), retry count is over: " + getMaxRetries());
            return;
        }

        retryCount++;

        // The handler is created lazily. A queued retry is removed first, so at most one retry
        // message waits at a time.
        if (retryHandler == null) {
            retryHandler = createRetryHandler();
        } else if (retryHandler.hasMessages(MESSAGE_RETRY)) {
            retryHandler.removeMessages(MESSAGE_RETRY);
        }

        retryHandler.sendEmptyMessageDelayed(MESSAGE_RETRY, getRetryDelay());
    }

    /**
     * Uses loadWithListener instead of load, so cancelRetry does not reset the count during a
     * retry sequence.
     */
    private void retryLoad() {
        LogUtils.debug(getTag(), "retryLoadDataInternal()... retry count : " + retryCount);
        loadWithListener(null);
    }

    @Override
    public void onTaskResult(ResponseData result) {
        // A success without obj does not reset retries.
        if (result != null && result.isSuccess() && result.obj != null) {
            // clear retry info on success
            cancelRetry();
        }
        super.onTaskResult(result);
    }

    /**
     * Replaces the base warning. If logged in, an unauthorized result with the network ready
     * fetches a new token. Any other failure forces status 3, overriding 11 or 12 from
     * ContentLoader, calls onLoadStart once and schedules a retry. If logged out, clear resets the
     * status to 0.
     */
    @Override
    protected void onLoadFailure(ResponseData error) {
        if (DebugHelper.fakeDataEnabled) {
            return;
        }
        if (FlymeEnvironment.isLoggedIn()) {
            if (error != null && error.isUnauthorized() && RoamingPayUtils.isSoftSimNetworkReady()) {
                logInfo("onLoadFailure() re-request token...");
                loginAndLoad();
            } else {
                logInfo("onLoadFailure() load local data...");
                if (3 != loadStatus) {
                    loadStatus = 3;
                    onLoadStart();
                }
                scheduleRetry();
            }
        } else {
            logInfo("onLoadFailure() not logined");
            clear();
        }
    }

    /**
     * The reload happens only when loginCallback reports a new token.
     */
    protected void loginAndLoad() {
        if (isEmpty()) {
            onLoadStart();
        }
        FlymeEnvironment.getInstance().requestToken(loginCallback);
    }

    /**
     * Hook called after a new token has been stored.
     */
    protected void onTokenChanged() {
    }

    /**
     * Hook called after a token request fails, once a token had been received before.
     */
    protected void onTokenError() {
    }

    /**
     * Retries run on the main thread, whichever thread reported the failure.
     */
    private Handler createRetryHandler() {
        return new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what != MESSAGE_RETRY) {
                    return;
                }

                retryLoad();
            }
        };
    }

    private void cancelRetry() {
        retryCount = 0;

        if (retryHandler != null) {
            retryHandler.removeMessages(MESSAGE_RETRY);
        }
    }

    private FlymeTokenListener loginCallback = new FlymeTokenListener(false) {
        @Override
        public void onTokenError(String errInfo) {
            // A failure before any token was received is ignored. Later, the loader stays in its
            // starting state if the user is still logged in, or clears otherwise.
            if (!TextUtils.isEmpty(token)) {
                logInfo("onFlymeTokenError");
                if (FlymeEnvironment.isLoggedIn()) {
                    onLoadStart();
                } else {
                    clear();
                }
                LoginContentLoader.this.onTokenError();
            }
        }

        @Override
        public void onTokenSuccess(String newToken) {
            // Empty or unchanged tokens are ignored. A new token reloads only when the last load
            // failed or no result exists yet, for statuses 0, 1, 11 and 12.
            if (!TextUtils.isEmpty(newToken) && !newToken.equals(token)) {
                if (token != null) {
                    logInfo("onFlymeTokenSuccess, changed.");
                }
                token = newToken;

                if (isFailed() || !hasLoadResult()) {
                    reloadAfterLogin();
                }

                onTokenChanged();
            }
        }
    };

    /**
     * Delay between retries in milliseconds: 10 s.
     */
    protected int getRetryDelay() {
        return 10 * 1000;
    }

    /**
     * At most two delayed reloads run per retry sequence.
     */
    protected int getMaxRetries() {
        return 2;
    }

    private static final int MESSAGE_RETRY = 1;

}
