/*
 * Builds fixed-size thread pools with an unbounded queue, whose threads are named AdSdk plus a
 * running index. Idle threads, core ones included, exit after the keep-alive time, so an unused
 * pool holds no threads.
 */
package com.meizu.advertise.landing;

import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class ThreadPools {
    public static ThreadPoolExecutor createThreadPool(int threadCount, long keepAliveTimeSecond){
        LinkedBlockingQueue<Runnable> mQueue = new LinkedBlockingQueue<>();
        NamedThreadFactory mNamedThreadFactory = new NamedThreadFactory(
                "AdSdk");
        // Core and maximum sizes are both threadCount, and the queue is unbounded, so extra tasks
        // wait instead of adding threads.
        ThreadPoolExecutor threadPool = new ThreadPoolExecutor(threadCount, threadCount, keepAliveTimeSecond,
                TimeUnit.SECONDS, mQueue, mNamedThreadFactory);
        threadPool.allowCoreThreadTimeOut(true);
        return threadPool;
    }

    public static class NamedThreadFactory implements ThreadFactory {
        private final String namePrefix;
        private final AtomicInteger threadCount = new AtomicInteger(0);

        public NamedThreadFactory(String name) {
            namePrefix = name;
        }

        @Override
        public synchronized Thread newThread(Runnable r) {
            Thread t = Executors.defaultThreadFactory().newThread(r);
            // Each factory has its own counter starting at 0, so one pool's threads are named
            // AdSdk-0, AdSdk-1, and so on.
            t.setName(namePrefix + "-" + threadCount.getAndIncrement());
            return t;
        }
    }
}
