/*
 * Runs one request on its own background thread and delivers the result on the main thread through
 * a Handler bound to the main looper. startTask stores the request and listener, creates the
 * handler, then starts the worker; the worker calls runTask and posts what=1, which makes the
 * handler call finishTask to notify listeners and drop all state. The request and listener set are
 * guarded by synchronizing on the task.
 */
package com.alnovia.roamingpay.backgroundtask;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Process;

import com.alnovia.roamingpay.request.NetworkRequest;
import com.alnovia.roamingpay.request.ResponseData;
import com.alnovia.roamingpay.util.LogUtils;
import com.alnovia.roamingpay.util.NetworkRequester;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * 在独立的后台线程中执行任务，结果通过主线程 Handler 回调。
 */
public class HighPriorityBgTask implements Task, LogUtils.DebugLoggable, LogUtils.VerboseLoggable
{

    /**
     * @var listeners 正在监听返回结果的监听者列表
     */
    protected Set<TaskListener> listeners = null;
    protected TaskRequest request;
    /**
     * Created per startTask call and cleared in finishTask; while it is null the worker drops its
     * result.
     */
    private Handler handler;
    private Thread worker;

    @Override
    public void startTask(TaskRequest... requests) {
        onPreExecute();
        setRequest(requests);
        // Created before the worker starts so the worker finds it set when posting; bound to the
        // main looper, it runs callbacks on the main thread whichever thread called startTask.
        handler = new MainHandler();
        worker = new WorkerThread(requests);
        worker.start();
    }

    /**
     * 仅当请求为网络请求时发起请求
     */
    protected ResponseData runTask(TaskRequest... requests) {
        ResponseData result = null;
        synchronized (this) {
            // Only the field set by setRequest is used, so anything other than a NetworkRequest
            // yields null.
            if (request instanceof NetworkRequest) {
                result = NetworkRequester.request((NetworkRequest) request);
            }
        }
        return result;
    }

    /**
     * 处理任务进度更新
     */
    protected void onProgress(TaskPlaceholder placeholder) {
    }

    /**
     * 设置任务请求，并保存监听者，如果有的话
     */
    protected void setRequest(TaskRequest... requests) {
        if (requests != null && requests.length > 0) {
            synchronized (this) {
                this.request = requests[0];
                if (request != null && request.listener != null) {
                    if (listeners == null) {
                        listeners = new CopyOnWriteArraySet<TaskListener>();
                    }
                    listeners.add(request.listener);
                }
            }
        }
    }

    /**
     * 任务完成后回调，并释放线程与请求
     */
    protected void finishTask(ResponseData responseData) {
        dispatchResult(responseData);
        // Runs on the main thread after listeners were notified; a later startTask creates a fresh
        // handler and worker, so the object can be started again.
        worker = null;
        handler = null;
        synchronized (this) {
            request = null;
            listeners = null;
        }
    }

    /**
     * 分发任务执行结果
     */
    protected void dispatchResult(ResponseData responseData) {
        notifyListeners(responseData);
    }

    /**
     * 通知监听者任务完成
     */
    protected void notifyListeners(ResponseData responseData) {
        synchronized (this) {
            if (listeners != null && !listeners.isEmpty()) {
                for (TaskListener l : listeners) {
                    l.onTaskResult(responseData);
                }
                listeners.clear();
            }
        }
    }

    @Override
    public String getTag() {
        return "HighPriorityBgTask";
    }
    @Override
    public boolean isVerbose() {
        return false;
    }

    @Override
    public boolean isEnabled() {
        return false;
    }

    protected void onPreExecute() {

    }

    private class WorkerThread extends Thread {

        private TaskRequest[] requests;

        public WorkerThread(TaskRequest... req) {
            requests = req;
        }

        @Override
        public void run() {
            try {
                // A failure to lower the thread priority is only printed; the request still runs.
                Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
            } catch (Exception e) {
                e.printStackTrace();
            }

            ResponseData result = runTask(requests);
            if (handler != null) {
                // what=1 routes to finishTask in MainHandler, with the result, possibly null, as
                // obj.
                handler.obtainMessage(1, result).sendToTarget();
            }
            requests = null;
        }
    }

    @SuppressLint("HandlerLeak")
    private class MainHandler extends Handler {

        public MainHandler() {
            super(Looper.getMainLooper());
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Result from the worker: notify listeners, then release thread, handler and
                // request.
                case 1:
                    finishTask((ResponseData) msg.obj);
                    break;
                // Progress message whose obj must be a TaskPlaceholder; any other what value is
                // ignored.
                case 2:
                    onProgress((TaskPlaceholder) msg.obj);
                    break;
            }
        }
    }
}
