/*
 * Supplies updated plugin files by checking for an update and downloading it through
 * MzUpdatePlatform, blocking until each finishes. getPluginFile first checks the network class and
 * SharedPreferences flags. It then starts an update check with an UpdateCheckFuture as listener
 * and waits for its callback. The first PluginUpdateInfo is passed to a download with a
 * DownloadFuture as listener, and the caller waits again. Each future turns a one-shot callback
 * into a blocking result on its own monitor: the callback sets done and calls notifyAll, which
 * wakes the thread waiting in awaitResult. A null at any step, or any exception, ends in a null
 * file.
 */
package com.meizu.advertise.api;

import android.content.Context;
import android.content.SharedPreferences;

import com.meizu.advertise.log.HostLogger;
import com.meizu.advertise.plugin.PluginFileProvider;
import com.meizu.advertise.util.NetworkUtils;
import com.meizu.update.component.DownloadEndListener;
import com.meizu.update.component.MzUpdatePlatform;
import com.meizu.update.component.PluginCheckListener;
import com.meizu.update.util.PluginUnity;
import com.meizu.update.util.PluginUpdateConfig;
import com.meizu.update.util.PluginUpdateInfo;

import java.io.File;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public class PluginUpdater implements PluginFileProvider {
    private Context context;

    public PluginUpdater(Context context) {
        // Keeps only the application context, so a passed Activity is not retained.
        this.context = context.getApplicationContext();
    }

    @Override
    public File getPluginFile(String id, String variant, int builtinVersionCode) {
        // Null means no update file. It is returned when updating is off for the current network,
        // when no update is found, when the download fails, or on an exception. The calling thread
        // blocks through both the check and the download, with no time limit.
        boolean updateEnable = isUpdateEnabled();
        HostLogger.debug("updateEnable: " + updateEnable);
        if(!updateEnable) {
            return null;
        }

        HostLogger.debug("update start...");

        PluginUpdateConfig config = new PluginUpdateConfig();
        config.setCheckInterval(getCheckInterval());
        // Registers one plugin unit keyed by id, variant and the host package name; the final 2 is
        // passed through unchanged.
        config.addPluginUnity(new PluginUnity(id, variant, context.getPackageName(), 2));

        UpdateCheckFuture future = UpdateCheckFuture.create();

        // The future is the check listener, so its onCheckEnd delivers the value that getResult
        // waits for.
        MzUpdatePlatform.checkUpdateForPlugin(context, future, config);
        try {
            // Waits until onCheckEnd runs; null here means the check returned a null or empty
            // list.
            PluginUpdateInfo info = future.getResult();
            if(info == null) {
                return null;
            }

            DownloadFuture downloadFuture = DownloadFuture.create();
            MzUpdatePlatform.downloadByPluginUpdateInfo(context, info, downloadFuture);
            // Waits until onDownloadEnd runs; null means the callback reported a nonzero code.
            File file = downloadFuture.getResult();
            if(file == null) {
                return null;
            }
            HostLogger.debug("update success: " + file.getAbsolutePath());
            return file;
        } catch (Exception e) {
            // ExecutionException or InterruptedException from either wait ends up here and is only
            // logged.
            HostLogger.logError("update fail", e);
        }

        return null;
    }

    private boolean isUpdateEnabled() {
        int networkClass = NetworkUtils.getNetworkClass(context);
        HostLogger.debug("networkClass: " + networkClass);
        // classes 1-3 use the weak network setting, 4 the strong network setting
        switch (networkClass) {
            case 1:
            case 2:
            case 3:
                return isWeakNetworkUpdateEnabled();
            case 4:
                return isStrongNetworkUpdateEnabled();
            // Any other class, for example 0, turns updating off.
            default:
                return false;
        }
    }

    private boolean isWeakNetworkUpdateEnabled() {
        SharedPreferences sp = context.getSharedPreferences("MZ_AD_CONFIG", Context.MODE_PRIVATE);
        boolean weaknetwork = sp.getBoolean("WEAK_NETWORK_UPDATE", false); // 默认不升级
        return weaknetwork;
    }

    private boolean isStrongNetworkUpdateEnabled() {
        SharedPreferences sp = context.getSharedPreferences("MZ_AD_CONFIG", Context.MODE_PRIVATE);
        // Unlike the weak-network flag, this defaults to true, so updating on class 4 is on unless
        // the preference is stored as false.
        return sp.getBoolean("STRONG_NETWORK_UPDATE", true);
    }

    private long getCheckInterval() {
        SharedPreferences sp = context.getSharedPreferences("MZ_AD_CONFIG", Context.MODE_PRIVATE);
        // Default is 1000 * 60 * 60 * 24 = 86,400,000 ms, one day.
        long interval = sp.getLong("UPDATE_CHECK_INTERVAL", 1000 * 60 * 60 * 24);
        // Zero or negative stored values fall back to one day; for example, -5 becomes 86,400,000.
        if(interval <= 0) {
            interval = 1000 * 60 * 60 * 24;
        }
        HostLogger.debug("update check interval: " + interval);
        return interval;
    }


    /**
     * One-shot Future filled by onDownloadEnd. cancel always returns false and isCancelled is
     * always false.
     */
    private static class DownloadFuture implements DownloadEndListener, Future<File> {
        /**
         * done and file are written in onDownloadEnd and read in awaitResult, both synchronized,
         * so the waiting thread sees the callback's writes.
         */
        private boolean done = false;
        private File file;
        private Exception error;

        @Override
        public File get() throws ExecutionException, InterruptedException {
            return getResult();
        }

        @Override
        public File get(long timeout, TimeUnit unit) throws ExecutionException, InterruptedException, TimeoutException {
            return await(timeout, unit);
        }

        static DownloadFuture create() {
            return new DownloadFuture();
        }

        @Override
        public synchronized boolean cancel(boolean mayInterruptIfRunning) {
            return false;
        }

        @Override
        public boolean isCancelled() {
            return false;
        }

        /**
         * With a null limit, a TimeoutException can only come from wait returning before done is
         * set; it is rethrown as AssertionError.
         */
        public File getResult() throws InterruptedException, ExecutionException {
            try {
                return this.awaitResult((Long)null);
            } catch (TimeoutException e) {
                throw new AssertionError(e);
            }
        }

        public File await(long timeout, TimeUnit unit) throws InterruptedException, ExecutionException, TimeoutException {
            // Converts to milliseconds; for example, 2 SECONDS becomes 2000, and anything under 1
            // ms truncates to 0.
            return this.awaitResult(Long.valueOf(TimeUnit.MILLISECONDS.convert(timeout, unit)));
        }

        /**
         * State is checked before waiting, so a callback that already fired returns at once. wait
         * releases the monitor so onDownloadEnd can enter and notify.
         */
        private synchronized File awaitResult(Long timeoutMillis) throws InterruptedException, ExecutionException, TimeoutException {
            if(this.error != null) {
                throw new ExecutionException(this.error);
            } else if(this.done) {
                return this.file;
            } else {
                // Null waits until notified, and a positive limit waits at most that long. Zero or
                // negative does not wait, so an unfinished future throws TimeoutException
                // immediately.
                if(timeoutMillis == null) {
                    this.wait(0L);
                } else if(timeoutMillis.longValue() > 0L) {
                    this.wait(timeoutMillis.longValue());
                }

                if(this.error != null) {
                    throw new ExecutionException(this.error);
                } else if(!this.done) {
                    throw new TimeoutException();
                } else{
                    return this.file;
                }
            }
        }

        @Override
        public synchronized boolean isDone() {
            // True once the callback has run, even when it delivered a null file.
            return this.done || this.error != null || this.isCancelled();
        }

        @Override
        public synchronized void onDownloadEnd(int code, String s) {
            // Code 0 counts as success, with s as the downloaded file's path. Any other code
            // leaves file null, which getPluginFile treats as no update.
            if(code == 0) {
                this.file = new File(s);
            } else {
                this.file = null;
                HostLogger.debug("download failed, code = " + code + ", path = " + s);
            }

            // done is set on both outcomes, so a waiter wakes after a failed download too.
            this.done = true;
            this.notifyAll();
        }
    }

    /**
     * Same blocking one-shot pattern as DownloadFuture, filled by onCheckEnd with one
     * PluginUpdateInfo or null.
     */
    private static class UpdateCheckFuture implements PluginCheckListener, Future<PluginUpdateInfo> {
        private boolean done = false;
        private PluginUpdateInfo info;
        private Exception error;

        @Override
        public PluginUpdateInfo get() throws ExecutionException, InterruptedException {
            return getResult();
        }

        @Override
        public PluginUpdateInfo get(long timeout, TimeUnit unit) throws ExecutionException, InterruptedException, TimeoutException {
            return await(timeout, unit);
        }

        static UpdateCheckFuture create() {
            return new UpdateCheckFuture();
        }

        @Override
        public synchronized boolean cancel(boolean mayInterruptIfRunning) {
            return false;
        }

        @Override
        public boolean isCancelled() {
            return false;
        }

        public PluginUpdateInfo getResult() throws InterruptedException, ExecutionException {
            try {
                return this.awaitResult((Long)null);
            } catch (TimeoutException e) {
                throw new AssertionError(e);
            }
        }

        public PluginUpdateInfo await(long timeout, TimeUnit unit) throws InterruptedException, ExecutionException, TimeoutException {
            return this.awaitResult(Long.valueOf(TimeUnit.MILLISECONDS.convert(timeout, unit)));
        }

        /**
         * Same state checks and waiting rules as DownloadFuture.awaitResult, returning info
         * instead of file.
         */
        private synchronized PluginUpdateInfo awaitResult(Long timeoutMillis) throws InterruptedException, ExecutionException, TimeoutException {
            if(this.error != null) {
                throw new ExecutionException(this.error);
            } else if(this.done) {
                return this.info;
            } else {
                if(timeoutMillis == null) {
                    this.wait(0L);
                } else if(timeoutMillis.longValue() > 0L) {
                    this.wait(timeoutMillis.longValue());
                }

                if(this.error != null) {
                    throw new ExecutionException(this.error);
                } else if(!this.done) {
                    throw new TimeoutException();
                } else {
                    return this.info;
                }
            }
        }

        @Override
        public synchronized boolean isDone() {
            return this.done || this.error != null || this.isCancelled();
        }

        @Override
        public synchronized void onCheckEnd(int i, List<PluginUpdateInfo> list) {
            // Only the first entry is kept; a two-entry list yields list.get(0) and drops the
            // second. A null or empty list means no update, and the code i is only logged.
            if(list != null && !list.isEmpty()) {
                info = list.get(0);
            } else {
                HostLogger.debug("no plugin update info, code = " + i);
                this.info = null;
            }

            this.done = true;
            this.notifyAll();
        }
    }
}
