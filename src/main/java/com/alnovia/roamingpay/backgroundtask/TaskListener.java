/*
 * Generic callback that the base notifyListeners calls; the subclass tasks call their own listener
 * interfaces instead.
 */
package com.alnovia.roamingpay.backgroundtask;

import com.alnovia.roamingpay.request.ResponseData;

/**
 * 任务执行结果监听者
 */
public interface TaskListener
{
    void onTaskResult(ResponseData responseData);
}
