/*
 * Runs a package extraction on an AsyncTask. onPreExecute reports the start, and doInBackground
 * picks a folder derived from the source. It reuses that folder when it exists and overwrite is
 * off; otherwise it rebuilds the folder by extracting the zip. onPostExecute then hands the
 * listener either the folder path or mError. Every failure or cancellation in the background
 * removes the partly written folder. clearTask detaches the listener and context so that a late
 * result goes nowhere.
 */
package com.meizu.flyme.activeview.task;

import android.content.Context;
import android.os.AsyncTask;

import com.meizu.flyme.activeview.listener.OnZipExtractListener;
import com.meizu.flyme.activeview.utils.FileUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Extracts a package (a zip file, or one in the assets) into its own folder under the caches
 * folder and tells the listener the folder, or the error, on the main thread.
 */
public class ZipExtractTask extends AsyncTask<Void, Void, String> {
    private final String mSource;
    private final boolean mFromAssets;
    private final boolean mOverwrite;
    private final String mCachesDir;
    private Context mContext;
    private OnZipExtractListener mListener;
    /**
     * Written in doInBackground and read in onPostExecute, where it goes to onExtractError.
     */
    private String mError;

    public ZipExtractTask(Context context, String source, boolean fromAssets, boolean overwrite,
                          OnZipExtractListener listener) {
        // The application context is kept, so the task doesn't hold on to the caller.
        mContext = context.getApplicationContext();
        mSource = source;
        mFromAssets = fromAssets;
        mOverwrite = overwrite;
        mListener = listener;
        mCachesDir = FileUtil.getActiveViewCachesDir(mContext);
    }

    @Override
    protected void onPreExecute() {
        if (mListener != null) {
            mListener.onExtractStart(mSource);
        }
    }

    @Override
    protected String doInBackground(Void... voids) {
        String name = new File(mSource).getName();
        int dot = name.lastIndexOf('.');
        // dot > 0 keeps a name that starts with a dot, such as ".pkg", whole.
        if (dot > 0) {
            name = name.substring(0, dot);
        }
        // For example, "a/b/pkg.zip" becomes "pkg_" plus the hex of the source's hashCode, so two
        // packages with the same file name in different places get separate folders.
        File dir = new File(mCachesDir, name + "_" + Integer.toHexString(mSource.hashCode()));
        // An existing folder is reused as it stands; its contents are not checked.
        if (dir.exists() && !mOverwrite) {
            return dir.getAbsolutePath();
        }
        // Cleared first so that overwriting doesn't mix old files with new ones.
        FileUtil.deleteDirectory(dir.getAbsolutePath());
        try {
            // Read once into a local, because clearTask may set mContext to null from the main
            // thread while this runs.
            Context context = mContext;
            if (mFromAssets && context == null) {
                return null;
            }
            InputStream in = mFromAssets ? context.getAssets().open(mSource) : new FileInputStream(mSource);
            try {
                // A package with no entries counts as an error, and its empty folder is removed.
                if (extract(in, dir) == 0) {
                    mError = "no entry in package " + mSource;
                    FileUtil.deleteDirectory(dir.getAbsolutePath());
                    return null;
                }
                // Cancellation stops extraction between entries and leaves partial output, so the
                // folder is removed.
                if (isCancelled()) {
                    FileUtil.deleteDirectory(dir.getAbsolutePath());
                    return null;
                }
            } finally {
                in.close();
            }
            return dir.getAbsolutePath();
        } catch (IOException e) {
            mError = "extract " + mSource + " error: " + e.getMessage();
            FileUtil.deleteDirectory(dir.getAbsolutePath());
            return null;
        }
    }

    private int extract(InputStream in, File dir) throws IOException {
        ZipInputStream zip = new ZipInputStream(in);
        int count = 0;
        ZipEntry entry;
        // Cancellation is checked after each getNextEntry, so it takes effect between entries,
        // never inside one.
        while ((entry = zip.getNextEntry()) != null && !isCancelled()) {
            File file = new File(dir, entry.getName());
            String dirPath = dir.getCanonicalPath();
            String filePath = file.getCanonicalPath();
            // The canonical-path check refuses entries that would land outside the folder, for
            // example names with "..".
            if (!filePath.equals(dirPath) && !filePath.startsWith(dirPath + File.separator)) {
                throw new IOException("invalid entry " + entry.getName());
            }
            if (entry.isDirectory()) {
                file.mkdirs();
            } else {
                file.getParentFile().mkdirs();
                OutputStream out = new FileOutputStream(file);
                try {
                    FileUtil.copyStream(zip, out, null);
                } finally {
                    out.close();
                }
            }
            // Directory entries count too, so a zip holding only folders still counts as a
            // success.
            count++;
        }
        return count;
    }

    @Override
    protected void onPostExecute(String dir) {
        if (mListener == null) {
            return;
        }
        if (dir != null) {
            // 1 is the success code passed to the listener.
            mListener.onExtractFinished(1, dir);
        } else {
            mListener.onExtractError(mError);
        }
    }

    public void clearTask() {
        mListener = null;
        mContext = null;
    }
}
