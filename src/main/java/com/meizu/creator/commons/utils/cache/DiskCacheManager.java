package com.meizu.creator.commons.utils.cache;

import android.content.Context;

import com.meizu.creator.commons.utils.ThreadManager;
import com.meizu.creator.commons.utils.Utils;
import com.taobao.weex.utils.MD5Util;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * Bytes kept under a key in a folder of the app's cache (one file a key, named by the key's MD5),
 * with the recent ones also held in memory.
 */
public class DiskCacheManager {
    private static final String THREAD_NAME = "creator-disk-cache";
    /**
     * One manager per name for the process; the first caller's context picks the folder.
     */
    private static final Map<String, DiskCacheManager> sManagers = new HashMap<>();
    private final File mDir;
    /**
     * Every key read or put stays here until removeCacheByKey; there is no size limit.
     */
    private final Map<String, byte[]> mMemory = new HashMap<>();

    /**
     * A manager built directly has its own memory map, not the one getInstance shares.
     */
    public DiskCacheManager(Context context, String uniqueName) {
        mDir = getCacheFile(context, uniqueName);
    }

    public static synchronized DiskCacheManager getInstance(Context context, String uniqueName) {
        DiskCacheManager manager = sManagers.get(uniqueName);
        if (manager == null) {
            manager = new DiskCacheManager(context, uniqueName);
            sManagers.put(uniqueName, manager);
        }
        return manager;
    }

    /**
     * The folder of that name in the app's cache; not made here.
     */
    public static File getCacheFile(Context context, String uniqueName) {
        return new File(context.getCacheDir(), uniqueName);
    }

    private File fileOf(String key) {
        // Naming by the key's MD5 makes any key a valid file name of fixed length.
        return new File(mDir, MD5Util.getMD5String(key));
    }

    /**
     * The bytes kept under the key, from memory or else from disk; null when there are none.
     */
    public byte[] getBytes(String key) {
        byte[] data = getMemoryCacheBytes(key);
        if (data != null) {
            return data;
        }
        File file = fileOf(key);
        // Missing, or a folder: null, and nothing goes into memory.
        if (!file.isFile()) {
            return null;
        }
        InputStream in = null;
        try {
            in = new FileInputStream(file);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            data = out.toByteArray();
            synchronized (mMemory) {
                // Disk reads are kept in memory, so later calls skip the file.
                mMemory.put(key, data);
            }
            return data;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            Utils.closeQuietly(in);
        }
    }

    public byte[] getMemoryCacheBytes(String key) {
        synchronized (mMemory) {
            return mMemory.get(key);
        }
    }

    public void removeCacheByKey(String key) {
        synchronized (mMemory) {
            mMemory.remove(key);
        }
        // A write still queued on the cache thread runs after this delete and writes the file
        // again.
        fileOf(key).delete();
    }

    /**
     * Keeps the bytes in memory at once and writes them to disk on the cache's own thread.
     */
    public void putAddCommitRunnable(final String key, final byte[] data) {
        synchronized (mMemory) {
            // Memory is set first, so getBytes returns the data before the disk write ends.
            mMemory.put(key, data);
        }
        // One named single thread, so disk writes run in put order and a later put of a key wins.
        ThreadManager.getSinglePool(THREAD_NAME).execute(new Runnable() {
            @Override
            public void run() {
                put(key, data);
            }
        });
    }

    private void put(String key, byte[] data) {
        OutputStream out = null;
        try {
            // The folder is made here, on the first write, since getCacheFile doesn't make it.
            mDir.mkdirs();
            out = new FileOutputStream(fileOf(key));
            // The same array is held in memory and written later, so changing it after the put
            // changes both.
            out.write(data);
        } catch (IOException e) {
            // A failed write is only logged; the memory copy stays.
            e.printStackTrace();
        } finally {
            Utils.closeQuietly(out);
        }
    }
}
