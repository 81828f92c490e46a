/*
 * Reuses the HighPriorityBgTask worker-thread flow unchanged and replaces only result delivery,
 * handing the response to registered listeners that implement ActivateOrderListener.
 */
package com.alnovia.roamingpay.backgroundtask;

import com.alnovia.roamingpay.request.ResponseData;
import com.alnovia.roamingpay.util.LogUtils;

public class ActivateOrderTask extends HighPriorityBgTask
{
    @Override
    protected void notifyListeners(ResponseData responseData) {
        // Nothing to notify if no listener was registered.
        if (this.listeners == null) {
            return;
        }
        for (TaskListener taskListener : this.listeners) {
            if (isVerbose()) {
                LogUtils.debugFor(this, "notifyCompleteListeners " + taskListener);
            }
            // A listener that is only a plain TaskListener gets no callback here, because this
            // override never calls onTaskResult.
            if (taskListener instanceof ActivateOrderListener) {
                ((ActivateOrderListener) taskListener).onOrderComplete(responseData);
            }
        }
        // Emptied after delivery so the same listeners are not called twice; finishTask then sets
        // the field to null.
        this.listeners.clear();
    }

    public interface ActivateOrderListener extends TaskListener
    {
        void onOrderComplete(ResponseData responseData);
    }

    @Override
    public String getTag() {
        return "ActivateOrderTask";
    }
}
