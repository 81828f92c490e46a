/*
 * Base class for loaders that fetch one kind of content through a background task and push it to
 * registered ContentListeners. load moves loadStatus to 1 on a first load or to 4 when an earlier
 * result exists, then starts a task keyed by mRequestId. onTaskResult sets the final status, calls
 * parseResponse or onLoadFailure, and then notifies every listener. Subclasses supply
 * notifyListener and parseResponse and usually override isEmpty and getList, which the status
 * choices depend on.
 */
package com.alnovia.roamingpay.area;

import com.alnovia.auth.UserInfo;
import com.alnovia.roamingpay.account.FlymeEnvironment;
import com.alnovia.roamingpay.request.RequestFactory;
import com.alnovia.roamingpay.request.ResponseData;
import com.alnovia.roamingpay.backgroundtask.TaskFactory;
import com.alnovia.roamingpay.backgroundtask.TaskListener;
import com.alnovia.roamingpay.backgroundtask.TaskRequest;
import com.alnovia.roamingpay.util.DebugHelper;
import com.alnovia.roamingpay.util.LogUtils;
import com.alnovia.roamingpay.util.RoamingPayUtils;

import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

public abstract class ContentLoader implements TaskListener, LogUtils.DebugLoggable, LogUtils.VerboseLoggable {

    /**
     * A single callback set shared by all loaders. Each subclass's notifyListener decides which
     * callback it calls.
     */
    public interface ContentListener {
        void onUserInfo(UserInfo userInfo);

        void onContinents(ContinentsList continentsList);

        void onStatus(HistoryOrderManager orderManager);

        void onMzOrder(MzOrder mzOrder);

        void onNnwData(NnwData nnwData);

        void onProvider(Order order);

        void onProviderIndex(Order order, int index);

        void onItem(RemainingData item);

        void onAreaItem(RoamingArea area);

        void onSimItem(SimInfo simInfo);

        void onSwitch(String type, boolean enabled);

        void onRemoved(Order order);

        void onAreaIconChange(RoamingArea area);
    }

    /**
     * No-op implementation, so a caller can override only the callbacks it needs, as
     * ContinentsList does for onStatus.
     */
    public static class EmptyContentListener implements ContentListener {

        public EmptyContentListener() {
        }

        @Override
        public void onUserInfo(UserInfo userInfo) {
        }

        @Override
        public void onContinents(ContinentsList continentsList) {
        }

        @Override
        public void onStatus(HistoryOrderManager orderManager) {
        }

        @Override
        public void onMzOrder(MzOrder mzOrder) {
        }

        @Override
        public void onNnwData(NnwData nnwData) {
        }

        @Override
        public void onProvider(Order order) {
        }

        @Override
        public void onProviderIndex(Order order, int index) {
        }

        @Override
        public void onItem(RemainingData item) {
        }

        @Override
        public void onAreaItem(RoamingArea area) {
        }

        @Override
        public void onSimItem(SimInfo simInfo) {
        }

        @Override
        public void onSwitch(String type, boolean enabled) {
        }

        @Override
        public void onRemoved(Order order) {
        }

        @Override
        public void onAreaIconChange(RoamingArea area) {
        }
    }

    /**
     * Set by each subclass. The same id is given to RequestFactory and TaskFactory, so the request
     * and the task type must match.
     */
    protected int mRequestId;

    /**
     * Null listeners and duplicates are kept out. Iteration runs over a snapshot, so a listener
     * that adds or removes listeners during notifyListeners does not disturb the loop.
     */
    protected Set<ContentListener> listeners = new CopyOnWriteArraySet<>();

    // 0 none, 1 loading, 2 loaded, 3 failed, 4 pending, 11 local failure, 12 account failure
    protected int loadStatus;
    /**
     * Only the value 1 has a meaning here: isFromCache treats it as cached content.
     */
    protected int sourceType;

    public ContentLoader() {
    }

    public void addListener(ContentListener listener) {
        if (listener == null || listeners.contains(listener)) {
            return;
        }
        listeners.add(listener);
    }

    public void removeListener(ContentListener listener) {
        if (listener == null || !listeners.contains(listener)) {
            return;
        }
        listeners.remove(listener);
    }

    public boolean isFromCache() {
        return sourceType == 1;
    }

    public int getSourceType() {
        return sourceType;
    }

    /**
     * Passes this as the TaskListener, so the task's response comes back through onTaskResult.
     * Subclasses extend this to fill in request arguments.
     */
    protected TaskRequest createRequest() {
        TaskRequest req = RequestFactory.create(mRequestId, this);
        return req;
    }

    protected void sendRequest() {
        TaskFactory.createTask(mRequestId).startTask(createRequest());
    }

    public int getLoadStatus() {
        return loadStatus;
    }

    public boolean isLoading() {
        return 1 == loadStatus;
    }

    public boolean isPending() {
        return 4 == loadStatus;
    }

    /**
     * True for loaded (2), failed (3) and pending (4), not for loading (1). Callers below depend
     * on that exact set.
     */
    public boolean hasLoadResult() {
        return 2 == loadStatus || isFailed() || 4 == loadStatus;
    }

    public boolean isLoaded() {
        return 2 == loadStatus;
    }

    public boolean isFailed() {
        return 3 == loadStatus;
    }

    public boolean isLocalError() {
        return 11 == loadStatus || isAccountFailed();
    }

    public boolean isAccountFailed() {
        return 12 == loadStatus;
    }

    public void resetStatus() {
        loadStatus = 0;
    }

    protected void onLoadStart() {

    }

    protected abstract void notifyListener(ContentListener listener);

    /**
     * The listener is registered even when no request is sent, so it still gets the result of a
     * load already in flight. Example: status 0, 11 or 12 becomes 1, while 2 or 3 becomes 4,
     * because hasLoadResult counts failed as a result.
     */
    public void load(ContentListener listener) {
        if (listener != null) {
            addListener(listener);
        }

        // A running or pending load is not duplicated; the caller waits for its result.
        if (isLoading() || loadStatus == 4) {
            LogUtils.verboseFor(this, "loadContent() is loading, wait...");
            return;
        }

        LogUtils.debugFor(this, "loadContent() for " + listener + ", mLoadStatus=" + loadStatus);

        if (!hasLoadResult()) {
            loadStatus = 1;
        } else {
            loadStatus = 4;
        }

        // Without confirmed permissions no request is sent; the error is handled as a failed
        // result, so loadStatus leaves 1 or 4 and listeners are notified.
        if (RoamingPayUtils.isPermissionsConfirmed(FlymeEnvironment.getAppContext())) {
            sendRequest();
        } else {
            onTaskResult(ResponseData.error("Use_Permission_Not_Confirmed"));
        }
    }

    /**
     * The default null makes getItemCount return 0 and makes clear skip clearing a list.
     */
    public List<?> getList() {
        return null;
    }

    public int getItemCount() {
        List<?> list = getList();
        return list == null ? 0 : list.size();
    }

    public boolean isEmpty() {
        return true;
    }

    /**
     * Non-empty content is delivered at once. For empty content, `empty` is true at the second
     * check, so it passes only for statuses 1, 4 or 2. A load still running or pending, or a
     * finished load that found nothing, is reported without a new request. Statuses 0, 3, 11 and
     * 12 fall through to load. Example: empty with status 3 leads to load, and status then becomes
     * 4.
     */
    public void getOrLoad(ContentListener listener) {
        addListener(listener);
        final boolean empty = isEmpty();
        if (!empty) {
            LogUtils.verboseFor(this, "getOrLoad(), for " + listener + ", mLoadStatus=" + loadStatus + " count=" + getItemCount());
            notifyListener(listener);
            return;
        }
        if (isLoading() || isPending() ||
                (hasLoadResult() && !(isFailed() && empty))) {
            LogUtils.verboseFor(this, "getOrLoad(), for " + listener + ", EMPTY, mLoadStatus=" + loadStatus);
            notifyListener(listener);
            return;
        }

        load(listener);
    }

    /**
     * API response
     */
    @Override
    public void onTaskResult(ResponseData result) {
        if (isVerbose()) {
            LogUtils.verboseFor(this, "onComplete() result: " + (result != null ? result.describe() : "null"));
        }
        if (result != null && result.isSuccess()) {
            loadStatus = 2;
            parseResponse(result);
        } else {
            final boolean empty = isEmpty();
            if (result != null && result.isUnauthorized()) {
                if (empty) {
                    loadStatus = 12;
                } else {
                    loadStatus = 3;
                }
                FlymeEnvironment.getInstance().clearToken();
            } else if (empty) {
                loadStatus = 11;
            } else {
                loadStatus = 3;
            }
            onLoadFailure(result);
        }

        // Listeners are notified after both success and failure, once the final status is set.
        notifyListeners();
    }

    /**
     * The status is reset to 0 before notifying, so any status a caller set just before clear is
     * replaced.
     */
    public void clear() {
        LogUtils.debugFor(this, "clear() ...");
        if (!isEmpty()) {
            List<?> list = getList();
            if (list != null) {
                list.clear();
            }
        }
        resetStatus();
        notifyListeners();
    }

    protected abstract void parseResponse(ResponseData responseData);

    @Override
    public String getTag() {
        return getClass().getSimpleName();
    }

    /**
     * logInfo writes at debug level and logDebug at verbose level.
     */
    protected void logInfo(String msg) {
        LogUtils.debugFor(this, msg);
    }

    protected void logDebug(String msg) {
        LogUtils.verboseFor(this, msg);
    }

    /**
     * Subclasses override this to fall back to local data or retry; the default only logs.
     */
    protected void onLoadFailure(ResponseData error) {
        LogUtils.warn(getTag(), "onLoadFailure() " + error);
    }

    @Override
    public boolean isVerbose() {
        // Verbose output follows DebugHelper.testerMode and controls the result description logged
        // in onTaskResult.
        return DebugHelper.testerMode;
    }

    @Override
    public boolean isEnabled() {
        return true;
    }

    /**
     * Delegates to notifyListener for each registered listener; subclasses may replace this to add
     * side effects.
     */
    protected void notifyListeners() {
        for (ContentListener l : listeners) {
            notifyListener(l);
        }
    }

}
