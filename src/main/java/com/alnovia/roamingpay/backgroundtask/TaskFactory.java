/*
 * Maps an integer code to a new Task instance, a fresh one on each call.
 */
package com.alnovia.roamingpay.backgroundtask;

/**
 * 后台任务工厂
 */
public class TaskFactory
{
    public static Task createTask(int taskClass) {
        Task task = null;
        switch (taskClass) {

            case 16:
                task = new DefaultAsyncTask();
                break;

            case 11:
                task = new LoadAreaIconTask();
                break;

            case 12:
                task = new NotifyOrderOverTask();
                break;

            case 15:
                task = new CheckNnwUpdateTask();
                break;
            // Codes 10 and 27 both give an ActivateOrderTask.
            case 10:
            case 27:
                task = new ActivateOrderTask();
                break;
            // Any unlisted code, for example 3, falls back to a plain HighPriorityBgTask, so the
            // result is never null.
            default:
                task = new HighPriorityBgTask();
                break;
        }
        return task;
    }
}
