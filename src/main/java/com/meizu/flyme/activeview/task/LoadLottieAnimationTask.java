/*
 * Loads a Lottie composition from a JSON file on an AsyncTask background thread and delivers it to
 * an OnAsyncTaskListener on the main thread. doInBackground builds the composition through a
 * cached reflective factory and returns null on any failure. onPostExecute hands over that result
 * once, or drops the context if the task was cancelled.
 */
package com.meizu.flyme.activeview.task;

import android.content.Context;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.SystemClock;

import com.airbnb.lottie.LottieComposition;
import com.meizu.flyme.activeview.listener.OnAsyncTaskListener;
import com.meizu.flyme.activeview.utils.ActiveUsageStatsUtils;
import com.meizu.flyme.activeview.utils.LogUtil;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class LoadLottieAnimationTask extends AsyncTask<Void, Integer, LottieComposition> {
    private static final String LOG_TAG = "LoadImageTask";
    /**
     * This is static, so every task instance shares one lookup, and it stays null until the first
     * load.
     */
    private static Method sLottieFactoryMethod;
    /**
     * This is cleared after the first delivery so the finished task no longer holds the listener.
     */
    OnAsyncTaskListener mOnAsyncTaskListener;
    private Context mContext;
    private String mFilePath;

    public LoadLottieAnimationTask(Context context, String filePath, OnAsyncTaskListener listener) {
        this.mContext = context;
        this.mFilePath = filePath;
        this.mOnAsyncTaskListener = listener;
    }


    /**
     * Returns the constructor's path; onLoadFinished receives this task, so the path can be read
     * back from it.
     */
    public String getLottieAnimationPath() {
        return mFilePath;
    }

    protected LottieComposition doInBackground(Void... voidArr) {
        if (isCancelled()) {
            return null;
        }
        // This measures CPU time of the background thread, so the logged UseTime leaves out time
        // spent waiting.
        long uptimeMillis = SystemClock.currentThreadTimeMillis();
        LottieComposition lottieAnimation = null;
        try {
            // The composition factory method is not public, so it is looked up once by reflection and cached.
            if (sLottieFactoryMethod == null) {
                sLottieFactoryMethod = com.airbnb.lottie.LottieComposition.a_2.class.getDeclaredMethod("a", new Class[]{Resources.class, InputStream.class});
                sLottieFactoryMethod.setAccessible(true);
            }
            // Passing null as the receiver calls the factory as a static method, with the app
            // resources and a new stream on mFilePath as arguments.
            lottieAnimation = (LottieComposition) sLottieFactoryMethod.invoke(null, new Object[]{mContext.getResources(), new FileInputStream(mFilePath)});
        } catch (FileNotFoundException e) {
            // Only a missing file or an IllegalStateException is recorded against the path; later
            // failures are just printed, and every failure leaves the result null.
            recordException(e.toString());
        } catch (IllegalStateException e) {
            recordException(e.toString());
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e2) {
            e2.printStackTrace();
        } catch (IllegalAccessException e3) {
            e3.printStackTrace();
        } catch (Throwable e4) {
            e4.printStackTrace();
        }
        long uptimeMillis2 = SystemClock.currentThreadTimeMillis();
        LogUtil.i(LOG_TAG, "Load Lottie anim json file:" + mFilePath + ", UseTime =" + String.valueOf(uptimeMillis2 - uptimeMillis));
        return lottieAnimation;
    }

    protected void onPostExecute(LottieComposition animation) {
        if (isCancelled()) {
            mContext = null;
            return;
        }
        if (mOnAsyncTaskListener != null) {
            // animation is null when loading failed.
            mOnAsyncTaskListener.onLoadFinished(this, animation);
            mOnAsyncTaskListener = null;
        }
    }


    private void recordException(String mesg) {
        ActiveUsageStatsUtils.recordException(mFilePath, mesg);
    }
}
