/*
 * Adapts android.os.AsyncTask to the Task interface. startTask stores the first request and its
 * listener, doInBackground runs that request off the main thread, and onPostExecute delivers the
 * result on the main thread before dropping the request and listeners. The request and the
 * listener set are shared between those threads and guarded by synchronizing on the task object.
 * Only a NetworkRequest produces a result; any other request yields null.
 */
package com.alnovia.roamingpay.backgroundtask;

import android.os.AsyncTask;

import com.alnovia.roamingpay.request.NetworkRequest;
import com.alnovia.roamingpay.request.ResponseData;
import com.alnovia.roamingpay.util.LogUtils;
import com.alnovia.roamingpay.util.NetworkRequester;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

public abstract class AsyncTaskBase extends AsyncTask<TaskRequest, TaskPlaceholder, ResponseData> implements Task, LogUtils.DebugLoggable
{

    /**
     * @var listeners 正在监听返回结果的监听者列表
     */
    protected Set<TaskListener> listeners = null;

    /**
     * First element of the array given to startTask; read by runTask on the background thread and
     * reset to null in onFinish.
     */
    protected TaskRequest request;

    /*
     * @see android.os.AsyncTask#doInBackground(Params[])
     */
    @Override
    protected ResponseData doInBackground(TaskRequest... requests) {
        // Runs on the AsyncTask background thread; the value returned here reaches onPostExecute
        // on the main thread.
        return runTask(requests);
    }

    /*
     * @see android.os.AsyncTask#onPostExecute(java.lang.Object)
     */
    @Override
    protected void onPostExecute(ResponseData result) {
        onFinish(result);
    }

    /*
     * @see android.os.AsyncTask#onProgressUpdate(Progress[])
     */
    @Override
    protected void onProgressUpdate(TaskPlaceholder... values) {
        onProgress(values);
    }

    /**
     * 仅当请求为网络请求时发起请求
     */
    protected ResponseData runTask(TaskRequest... requests) {
        ResponseData result = null;
        synchronized (this) {
            // The requests argument is not consulted; the field set by setRequest decides, so a
            // non-network request, or none at all, gives null.
            if (request instanceof NetworkRequest) {
                NetworkRequest networkRequest = (NetworkRequest) request;
                result = NetworkRequester.request(networkRequest);
            }
        }
        return result;
    }

    /*
     * @see com.alnovia.roamingpay.backgroundtask.Task#startTask(com.alnovia.roamingpay.backgroundtask.TaskRequest[])
     */
    @Override
    public void startTask(TaskRequest... requests) {
        setRequest(requests);
        // setRequest must run first so the request field is set before doInBackground reads it; an
        // AsyncTask can be executed only once, so each instance serves one request.
        this.execute(requests);
    }

    /**
     * 处理任务进度更新
     */
    protected void onProgress(TaskPlaceholder... placeholder) {
        // Calls the AsyncTask default, which does nothing.
        super.onProgressUpdate(placeholder);
    }

    /**
     * 设置任务请求，并保存监听者，如果有的话
     */
    protected void setRequest(TaskRequest... requests) {
        if (requests != null && requests.length > 0) {
            synchronized (this) {
                // Only the first request is kept; later array elements are passed to execute but
                // otherwise ignored.
                this.request = requests[0];
                if (request != null && request.listener != null) {
                    if (listeners == null) {
                        // Created lazily; being a set, a listener added twice is stored once.
                        listeners = new CopyOnWriteArraySet<TaskListener>();
                    }
                    listeners.add(request.listener);
                }
            }
        }
    }

    /**
     * 任务完成后回调
     */
    protected void onFinish(ResponseData responseData) {
        dispatchResult(responseData);
        synchronized (this) {
            // Cleared after dispatch so the finished task keeps no reference to its request or
            // listeners.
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
        return "AsyncTaskBase";
    }

    @Override
    public boolean isEnabled() {
        return false;
    }

}
