/*
 * Carries the slot id and optional listener a task reads when started; with the one-argument
 * constructor listener and target stay null, so setRequest registers nothing.
 */
package com.alnovia.roamingpay.backgroundtask;

/**
 * 后台任务请求
 */
public abstract class TaskRequest
{
    public int slotId;

    // 用于监听任务执行结果的监听者
    public TaskListener listener;

    public Object target;

    public TaskRequest(int slotId) {
        this.slotId = slotId;
    }

    public TaskRequest(int slotId, TaskListener listener) {
        this.slotId = slotId;
        this.listener = listener;
        this.target = listener;
    }

}
