/*
 * Uses AsyncTaskBase unchanged, so each registered listener receives the result through
 * onTaskResult.
 */
package com.alnovia.roamingpay.backgroundtask;

public class DefaultAsyncTask extends AsyncTaskBase
{
    @Override
    public String getTag() {
        return "DefaultAsyncTask";
    }
}
