package com.alnovia.roamingpay.util;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

/**
 * Runs a task on its own handler thread, optionally posting a follow-up to the main thread.
 */
public class ThreadTaskPoster {
    private Handler workerHandler;
    private Handler mainHandler;
    private static int threadCount = 0;

    public ThreadTaskPoster() {
        // Each instance gets its own thread, numbered by a static counter that is not
        // synchronized.
        HandlerThread handlerThread = new HandlerThread("ThreadHandler[" + threadCount++ + ']');
        handlerThread.start();
        workerHandler = new Handler(handlerThread.getLooper());
    }

    /**
     * Quits the looper, so any task still queued on the worker thread is dropped.
     */
    public final void clear() {
        LogUtils.verbose("ThreadTaskPoster", "clear() " + threadCount);
        workerHandler.getLooper().quit();
        workerHandler = null;
        mainHandler = null;
    }

    private void post(ThreadTask task) {
        workerHandler.post(task);
    }

    private void postDelayed(ThreadTask task, long delayMillis) {
        workerHandler.postDelayed(task, delayMillis);
    }


    /**
     * One-shot task: each start creates a fresh thread that is shut down right after run(). run()
     * must not be invoked directly, since poster would be null.
     */
    public static class ThreadTask implements Runnable {
        private ThreadTaskPoster poster;

        /**
         * execute only run in background
         */
        public void execute() {
            start(false);
        }

        /**
         * callbackOnMain: see {@link #onPostExecute()}.
         */
        public void start(boolean callbackOnMain) {
            poster = new ThreadTaskPoster();
            if (callbackOnMain) {
                // onPostExecute() then runs on the main thread
                poster.mainHandler = new Handler(Looper.getMainLooper());
            }
            // The callback target is set before posting, so run() sees it.
            poster.post(this);
        }

        public void startDelayed(long delayInMillis) {
            poster = new ThreadTaskPoster();
            poster.postDelayed(this, delayInMillis);
        }

        @Override
        public void run() {
            doInBackground();

            if (poster.mainHandler != null) {
                poster.mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        onPostExecute();
                    }
                });
            }

            // The worker thread is quit after onPostExecute is posted; the main-thread callback
            // still runs because it uses the main looper.
            if (poster != null) {
                poster.clear();
                poster = null;
            }
        }

        /**
         * empty implement for not forcing overriding. do nothing default
         */
        protected void doInBackground() {}

        /**
         * empty implement for not forcing overriding. do nothing default
         */
        protected void onPostExecute() {}
    }
}
