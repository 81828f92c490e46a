/*
 * Loads active-view data through a chain of asynchronous stages: download a URL, extract an
 * archive (the downloaded file, a file on disk or an asset), then parse the extracted directory's
 * data.json into ActiveData. A singleton manager holds in-flight requests keyed by their request
 * string, so several hosts waiting on the same source can share one GetActRequest. Each request is
 * the listener for its own tasks, and each stage's success callback starts the next stage. Every
 * error, and the final parse success, removes the request from the manager, which cancels its
 * remaining tasks and drops its hosts. That removal only has an effect if the caller put the
 * request into the manager before calling startGetData.
 */
package com.meizu.flyme.activeview.download;

import android.content.Context;

import com.meizu.flyme.activeview.json.ActiveData;
import com.meizu.flyme.activeview.listener.OnDownloadListener;
import com.meizu.flyme.activeview.listener.OnLoadDataListener;
import com.meizu.flyme.activeview.listener.OnZipExtractListener;
import com.meizu.flyme.activeview.task.DownloadTask;
import com.meizu.flyme.activeview.task.LoadDataTask;
import com.meizu.flyme.activeview.task.ZipExtractTask;
import com.meizu.flyme.activeview.utils.CacheUtils;
import com.meizu.flyme.activeview.utils.FileDownloader;
import com.meizu.flyme.activeview.utils.FileUtil;
import com.meizu.flyme.activeview.utils.ZipExtractor;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

public class GetActManager {
    private static final String LOG_TAG = "activeview.GetActManager";

    /**
     * Marked volatile so that the double-checked locking in getInstance publishes a fully built
     * instance to threads that read it outside the lock.
     */
    private static volatile GetActManager managerInstance = null;
    private final HashMap<String, GetActRequest> mInFlightRequests = new HashMap<>();

    public static GetActManager getInstance(){
        if (managerInstance == null) {
            synchronized (GetActManager.class) {
                if (managerInstance == null) {
                    managerInstance = new GetActManager();
                }
            }
        }
        return managerInstance;
    }

    private GetActManager() {
    }

    /**
     * Returns null for a null URL. The new request is not registered here, so the caller must
     * still pass it to putRequest.
     */
    public GetActRequest createRequest(String urlString, int loadType, GetActInterface owner) {
        if (urlString == null) {
            return null;
        }
        return new GetActRequest(urlString, loadType, owner);
    }

    /**
     * The first request stored under a given string wins and later ones are ignored. An extra host
     * should instead be attached through addWaitActiveViews on the request returned by getRequest.
     */
    public void putRequest(GetActRequest request){
        if (!mInFlightRequests.containsKey(request.getRequestString())) {
            mInFlightRequests.put(request.getRequestString(), request);
        }
    }

    /**
     * Cancels the request's tasks and empties its host list before dropping it from the map.
     */
    public void removeRequest(String url) {
        if (url != null && mInFlightRequests.containsKey(url)) {
            mInFlightRequests.get(url).clearRequest();
            mInFlightRequests.remove(url);
        }
    }

    public boolean isRequestInFlight(String url) {
        return url != null && mInFlightRequests.containsKey(url);
    }

    /**
     * Clears every request before emptying the map, because the values view is backed by the map.
     */
    public void removeAllRequest(){
        Collection<GetActRequest> reqList = mInFlightRequests.values();
        for (GetActRequest req : reqList) {
            req.clearRequest();
        }
        mInFlightRequests.clear();
    }

    public GetActRequest getRequest(String url){
        return mInFlightRequests.get(url);
    }

    /**
     * One pending load shared by all hosts waiting on the same source. It implements the download,
     * extract and load listeners so that it receives each stage's result directly.
     */
    public static class GetActRequest implements OnDownloadListener, OnZipExtractListener, OnLoadDataListener {

        /**
         * LOAD_UNK is the default, and a request left with it makes startGetData throw.
         */
        public static final int LOAD_UNK = 0;
        public static final int LOAD_URL = 1;
        public static final int LOAD_DIR = 2;
        public static final int LOAD_DIR_ASSE = 3;
        public static final int LOAD_EXTRACTED_DATA = 4;

        private int requestType = LOAD_UNK;
        private DownloadTask downloadTask;
        private ZipExtractTask extractTask;
        private LoadDataTask loadDataTask;
        /**
         * Hosts are kept in the order they were added, and the first one supplies the Context for
         * every task.
         */
        private final List<GetActInterface> mWaitDataHosts = new ArrayList<>();
        private String requestString;

        public GetActRequest(String requestString, int loadType, GetActInterface owner) {
            this.requestString = requestString;
            if (owner != null) {
                mWaitDataHosts.add(owner);
            }
            this.requestType = loadType;
        }

        public void addWaitActiveViews(GetActInterface view) {
            if (view != null && !mWaitDataHosts.contains(view)) {
                mWaitDataHosts.add(view);
            }
        }

        /**
         * Returns the number of hosts still waiting, so a caller can tell when none remain.
         */
        public int removeWaitActiveView(GetActInterface view) {
            if (view != null && mWaitDataHosts.contains(view)) {
                mWaitDataHosts.remove(view);
            }
            return mWaitDataHosts.size();
        }


        public int getLoadType() {
            return requestType;
        }

        public String getRequestString(){
            return requestString;
        }

        /**
         * Picks the first stage from the load type. LOAD_URL starts at download, LOAD_DIR and
         * LOAD_DIR_ASSE start at extraction, and LOAD_EXTRACTED_DATA goes straight to parsing.
         */
        public void startGetData() {
            switch (requestType) {
                case LOAD_URL:
                    startUrlTask();
                    break;
                case LOAD_DIR:
                    startDirTask(requestString, false);
                    break;
                case LOAD_DIR_ASSE:
                    startDirTask(requestString, true);
                    break;
                case LOAD_EXTRACTED_DATA:
                    startLoadDataTask(requestString);
                    break;
                default:
                    throw new IllegalArgumentException("The type of request is not valid.");
            }
        }

        /**
         * Returns null when no host is waiting. In that case startUrlTask and startDirTask start
         * nothing and no callback ever fires.
         */
        private Context getContext() {
            if (mWaitDataHosts.size() == 0) {
                return null;
            }
            return mWaitDataHosts.get(0).getContextForTask();
        }

        private void startUrlTask() {
            Context context = getContext();
            if (context != null) {
                downloadTask = (DownloadTask) FileDownloader.downloadFileAsync(requestString, context, this);
            }
        }

        /**
         * Both "/a/b" and "/a/b/" resolve to "/a/b/data.json".
         */
        private void startLoadDataTask(final String dir) {
            String dataFile;
            if (dir.endsWith("/")) {
                dataFile = dir + "data.json";
            } else {
                dataFile = dir + "/data.json";
            }
            File file = new File(dataFile);
            // A missing data.json, or a directory in its place, deletes the whole directory and
            // reports failure synchronously. That failure reaches notifyAllLoadDataError through
            // onLoadDataResult(0, null).
            if (file.isDirectory() || !file.exists()) {
                FileUtil.deleteDirectory(dir);
                onLoadDataResult(0, null);
                return;
            }
            loadDataTask = new LoadDataTask<ActiveData>(dataFile, ActiveData.class, this);
            loadDataTask.execute();
        }

        private void startDirTask(String dirOrFile, boolean isFirstLoad) {
            Context context = getContext();
            if (context == null) {
                return;
            }
            // True extracts the named archive from the app's assets; false extracts the file at
            // that path.
            if (isFirstLoad) {
                extractTask = (ZipExtractTask) ZipExtractor.extractAssetsFileAsync(context, dirOrFile, true, this);
            } else {
                extractTask = (ZipExtractTask) ZipExtractor.extractFileAsync(dirOrFile, context, this);
            }
        }

        /**
         * Cancels whichever stage task exists and empties the host list, so any later notification
         * from this request reaches no host.
         */
        public void clearRequest(){
            if (downloadTask != null) {
                downloadTask.cancel(true);
                downloadTask.clearTask();
                downloadTask = null;
            }

            if (extractTask != null) {
                extractTask.cancel(true);
                extractTask.clearTask();
                extractTask = null;
            }

            if (loadDataTask != null) {
                loadDataTask.cancel(true);
                loadDataTask.clearTask();
                loadDataTask = null;
            }
            mWaitDataHosts.clear();
        }

        /**
         * After every host is told, the request removes itself from the manager, which also
         * cancels its tasks.
         */
        private void notifyAllDownloadError() {
            for (GetActInterface view : mWaitDataHosts) {
                view.onDownloadError();
            }
            GetActManager.getInstance().removeRequest(requestString);
        }

        /**
         * Only the finished download task is released here. The request stays in flight because
         * extraction of the downloaded file follows.
         */
        private void notifyAllDownloadSuccess(String filePath) {
            downloadTask.clearTask();
            downloadTask = null;
            for (GetActInterface view : mWaitDataHosts) {
                view.onDownloadSuccess(filePath);
            }
        }

        private void notifyAllExtractError(String dir) {
            for (GetActInterface view : mWaitDataHosts) {
                view.onExtractError(dir);
            }
            GetActManager.getInstance().removeRequest(requestString);
        }

        /**
         * Stores the request string mapped to the extracted directory in shared preferences, using
         * the first host's Context, before any host is notified.
         */
        private void notifyAllExtractSuccess(String dir) {
            extractTask.clearTask();
            extractTask = null;

            CacheUtils cacheUtils = CacheUtils.getInstance(getContext());
            cacheUtils.saveToSharedPreferences(requestString, dir);

            for (GetActInterface view : mWaitDataHosts) {
                view.onExtractSuccess(dir);
            }
        }


        /**
         * Takes hosts from the end and removes each one before its callback. Each host is
         * therefore notified once, in reverse order of registration, and the list is already empty
         * when removeRequest runs.
         */
        private void notifyAllLoadDataSuccess(ActiveData activeData) {
            while (mWaitDataHosts.size() > 0) {
                GetActInterface view = mWaitDataHosts.get(mWaitDataHosts.size() - 1);
                mWaitDataHosts.remove(view);
                view.onLoadDataSuccess(activeData);
            }
            GetActManager.getInstance().removeRequest(requestString);
        }

        /**
         * The Context is read before removeRequest empties the host list. The cached entry for
         * this request string is dropped.
         */
        private void notifyAllLoadDataError() {
            CacheUtils cacheUtils = CacheUtils.getInstance(getContext());
            cacheUtils.removeSharedPreference(requestString);

            for (GetActInterface view : mWaitDataHosts) {
                view.onLoadDataError();
            }
            GetActManager.getInstance().removeRequest(requestString);
        }

        @Override
        public void onDownloadStart(String url) {
        }

        @Override
        public void onDownloadError(int errCode) {
            notifyAllDownloadError();
        }

        @Override
        public void onDownloadFinished(int result, String filePath) {
            // A result of 1 counts as success, and any other value counts as failure. A successful
            // download chains straight into extracting the downloaded file from disk.
            if (1 == result) {
                notifyAllDownloadSuccess(filePath);
                startDirTask(filePath, false);
            } else {
                notifyAllDownloadError();
            }
        }

        @Override
        public void onExtractStart(String assetsFileName) {

        }

        @Override
        public void onExtractError(String errCode) {
            // The error code string is passed to each host as the dir argument of onExtractError.
            notifyAllExtractError(errCode);
        }

        @Override
        public void onExtractFinished(int result, String dir) {
            // Success needs both a result of 1 and a non-null directory. Otherwise hosts receive
            // the literal "error" as the directory.
            if (result == 1 && dir != null) {
                notifyAllExtractSuccess(dir);
                startLoadDataTask(dir);
            } else {
                notifyAllExtractError("error");
            }
        }

        @Override
        public <T> void onLoadDataResult(int result, T data) {
            // The data is cast to ActiveData, which matches the type given to LoadDataTask in
            // startLoadDataTask.
            if (result == 1) {
                notifyAllLoadDataSuccess((ActiveData) data);
            } else {
                notifyAllLoadDataError();
            }
        }

    }


}
