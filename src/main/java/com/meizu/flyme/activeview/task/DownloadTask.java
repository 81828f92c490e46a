package com.meizu.flyme.activeview.task;

import android.os.AsyncTask;

import com.meizu.flyme.activeview.download.HttpsRequest;
import com.meizu.flyme.activeview.listener.OnDownloadListener;

/** Downloads one URL into a file and tells the listener on the main thread. */
public class DownloadTask extends AsyncTask<Void, Float, Boolean> {
    public static final int ERROR_DOWNLOAD = -1;

    public interface DownloadProgressListener {
        /** The bytes copied so far, or a fraction of the whole where the caller computes one. */
        void onProgress(float progress);
    }

    private final String mUrl;
    private final String mFilePath;
    private OnDownloadListener mListener;

    public DownloadTask(String url, String filePath, OnDownloadListener listener) {
        mUrl = url;
        mFilePath = filePath;
        mListener = listener;
    }

    @Override
    protected void onPreExecute() {
        if (mListener != null) {
            mListener.onDownloadStart(mUrl);
        }
    }

    @Override
    protected Boolean doInBackground(Void... voids) {
        // Runs off the main thread. The Boolean returned here is unboxed in onPostExecute, so it
        // must be true or false, never null.
        return new HttpsRequest(mFilePath).download(mUrl, null, null);
    }

    @Override
    protected void onPostExecute(Boolean result) {
        // A cleared task still finishes its download; only the callbacks are skipped.
        if (mListener == null) {
            return;
        }
        if (result) {
            // 1 is the success code, the same one LoadDataTask and ZipExtractTask report.
            mListener.onDownloadFinished(1, mFilePath);
        } else {
            mListener.onDownloadError(ERROR_DOWNLOAD);
        }
    }

    /** Drops the listener, so a result that still arrives tells no one. */
    public void clearTask() {
        mListener = null;
    }
}
