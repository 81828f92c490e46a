/*
 * Keeps a static registry of executors keyed by name. The class-level lock on getSinglePool guards
 * the plain HashMap, and pools stay in it for the life of the process.
 */
package com.meizu.creator.commons.utils;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class ThreadManager {
    private static final Map<String, ExecutorService> sSinglePools = new HashMap<>();

    /**
     * One single-thread pool per name, made on first use; tasks given to it run in order.
     */
    public static synchronized ExecutorService getSinglePool(final String name) {
        ExecutorService pool = sSinglePools.get(name);
        if (pool == null) {
            pool = Executors.newSingleThreadExecutor(new ThreadFactory() {
                @Override
                public Thread newThread(Runnable r) {
                    Thread thread = new Thread(r, name);
                    // Daemon threads keep an idle pool from holding the process open. Each thread
                    // carries the pool's name.
                    thread.setDaemon(true);
                    return thread;
                }
            });
            sSinglePools.put(name, pool);
        }
        return pool;
    }
}
