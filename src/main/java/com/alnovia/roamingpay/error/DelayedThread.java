/*
 * A thread whose start can be put off: start() and startDelayed() pass a task to one shared
 * scheduler with a single worker. After the delay, that task calls the real Thread.start(), and
 * the thread then drops to background priority and runs execute().
 */
package com.alnovia.roamingpay.error;

import android.os.Process;
import android.support.annotation.CallSuper;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

class DelayedThread extends Thread {

  /**
   * Created lazily on first use and shared by every instance, so all delayed starts queue on its
   * single worker.
   */
  private static ScheduledExecutorService scheduler;

  @Override @CallSuper public void run() {
    try {
      Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
    } catch (Exception e) {
      e.printStackTrace();
    }
    execute();
  }

  @Override public synchronized void start() {
    startDelayed(0);
  }

  private synchronized void startThread() {
    super.start();
  }

  protected void execute() {
  }

  public synchronized void startDelayed(int delayed) {
    if (scheduler == null) {
      scheduler = Executors.newScheduledThreadPool(1);
    }
    scheduler.schedule(new Runnable() {
      @Override public void run() {
        startThread();
      }
    }, delayed, TimeUnit.MILLISECONDS);
  }
}
