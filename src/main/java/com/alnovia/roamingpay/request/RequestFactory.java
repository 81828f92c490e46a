/*
 * Creates task requests for a type and listener; each one is a NetworkRequest whose networkArgs
 * are still unset.
 */
package com.alnovia.roamingpay.request;

import com.alnovia.roamingpay.backgroundtask.TaskListener;
import com.alnovia.roamingpay.backgroundtask.TaskRequest;

public class RequestFactory {

    public static TaskRequest create(int type, TaskListener listener) {
        return new NetworkRequest(type, listener);
    }
}
