/*
 * Holds one shared copy of the real-name query result and turns changes to it into two kinds of
 * callbacks. Loads run through the base loader; parseResponse passes a QueryStatus to setStatus.
 * setStatus compares the authenticated flag before and after the swap and tells StatusListeners
 * only when the flag flips. onAuthResult lets the upload flow mark the name authenticated at once
 * and then reload from the server. Every reader copies queryStatus into a local first, so the null
 * check and the field read see the same object.
 */
package com.alnovia.auth;

import android.app.Activity;

import com.alnovia.roamingpay.area.LoginContentLoader;
import com.alnovia.roamingpay.request.ResponseData;
import com.alnovia.roamingpay.ui.weexui.WeexUiRender;
import com.alnovia.roamingpay.util.LogUtils;
import com.alnovia.roamingpay.util.RoamingPayUtils;
import com.alnovia.roamingpay.account.FlymeEnvironment;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The account's real-name status, loaded from the server (request 26). Content listeners get
 * onUserInfo after each load; status listeners hear when the authenticated state changes.
 */
public class UserInfo extends LoginContentLoader {

    /** Server answer: status 2 means the real name is authenticated. */
    public static class QueryStatus {
        public String name;
        public int status;

        @Override
        public String toString() {
            return "QueryStatus[status=" + status + ", name=" + Logger.mask(name) + "]";
        }
    }

    public interface StatusListener {
        void onAuthChanged(boolean authenticated);
    }

    /**
     * Eager singleton: the private constructor keeps every caller on this one instance and its
     * single listener list.
     */
    private static final UserInfo INSTANCE = new UserInfo();

    /**
     * Null until an answer has been parsed, and null again after clear(); isEmpty(), getName() and
     * isAuthenticated() all depend on this.
     */
    private QueryStatus queryStatus;
    /**
     * Copy-on-write, so notifyAuthChanged can keep iterating even if a listener adds or removes
     * itself during its callback.
     */
    private final List<StatusListener> statusListeners = new CopyOnWriteArrayList<StatusListener>();

    private UserInfo() {
        mRequestId = 26;
    }

    public static UserInfo getInstance() {
        return INSTANCE;
    }

    public boolean isAuthenticated() {
        QueryStatus status = queryStatus;
        // Only status 2 counts. Any other value, or no answer yet, reads as not authenticated.
        return status != null && status.status == 2;
    }

    /**
     * True while a signed-in user has no authenticated real name, so asking for it makes sense.
     */
    public boolean canQueryAuth() {
        return FlymeEnvironment.isLoggedIn() && !isAuthenticated();
    }

    public String getName() {
        QueryStatus status = queryStatus;
        // Null both before any answer and when the answer carries no name.
        return status == null ? null : status.name;
    }

    public void init() {
        getOrLoad(null);
    }

    /**
     * Opens the real-name page (page 14).
     */
    public void startPayFlow(Activity activity) {
        if (activity == null) {
            return;
        }
        RoamingPayUtils.startActivitySafely(activity, WeexUiRender.createPageIntent(activity, 14, ""));
    }

    /**
     * The ID upload finished: on success the status is authenticated until the server says
     * otherwise, and it is asked again.
     */
    public void onAuthResult(boolean success, String name) {
        LogUtils.info(getTag(), "onAuthResult() " + success + " " + name);
        if (success) {
            // A status built locally with status 2 makes setStatus notify StatusListeners if the
            // user was not authenticated before; notifyListeners then reaches the content
            // listeners.
            QueryStatus status = new QueryStatus();
            status.status = 2;
            status.name = name;
            setStatus(status);
            notifyListeners();
            // The reload replaces this local value with the server's answer. If the server still
            // reports another status, setStatus reports the flip back to false.
            load(null);
        } else {
            // The held status is unchanged on failure, but every StatusListener still gets one
            // call with the current state.
            notifyAuthChanged(isAuthenticated());
        }
    }

    public void addListener(StatusListener listener) {
        // Null and duplicate listeners are ignored, so each listener is called at most once per
        // change.
        if (listener != null && !statusListeners.contains(listener)) {
            statusListeners.add(listener);
        }
    }

    public void removeListener(StatusListener listener) {
        statusListeners.remove(listener);
    }

    public void addContentListener(ContentListener listener) {
        addListener(listener);
    }

    public void removeContentListener(ContentListener listener) {
        removeListener(listener);
    }

    public void registerListener(ContentListener listener) {
        addListener(listener);
    }

    public void unregisterListener(ContentListener listener) {
        removeListener(listener);
    }

    @Override
    public boolean isEmpty() {
        // Empty means no answer is held, whether nothing was loaded yet or clear() ran.
        return queryStatus == null;
    }

    @Override
    protected void notifyListener(ContentListener listener) {
        if (listener != null) {
            listener.onUserInfo(this);
        }
    }

    @Override
    protected void parseResponse(ResponseData responseData) {
        // Any other payload, including a null obj, leaves the held status as it was.
        if (responseData.obj instanceof QueryStatus) {
            setStatus((QueryStatus) responseData.obj);
        }
    }

    @Override
    public void clear() {
        // Clearing through setStatus first tells StatusListeners if the user had been
        // authenticated, and only then clears the base class's state.
        setStatus(null);
        super.clear();
    }

    private void setStatus(QueryStatus status) {
        // The flag is read before and after the swap so that only real changes are reported. For
        // example, replacing one status-2 answer with another sends nothing, while clear() after
        // status 2 sends false.
        boolean was = isAuthenticated();
        queryStatus = status;
        LogUtils.debugFor(this, "setStatus() " + status);
        if (was != isAuthenticated()) {
            notifyAuthChanged(isAuthenticated());
        }
    }

    private void notifyAuthChanged(boolean authenticated) {
        for (StatusListener l : statusListeners) {
            l.onAuthChanged(authenticated);
        }
    }
}
