package com.alnovia.roamingpay.backgroundtask;

/**
 * 任务接口
 */
public interface Task
{
    /**
     * 启动任务
     */
    void startTask(TaskRequest... requests);
}
