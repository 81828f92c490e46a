/*
 * A background task request that carries the argument bundle for one HTTP call; toString shows the
 * label for its inherited slotId and the arguments.
 */
package com.alnovia.roamingpay.request;

import com.alnovia.roamingpay.backgroundtask.TaskListener;
import com.alnovia.roamingpay.backgroundtask.TaskRequest;

public class NetworkRequest extends TaskRequest {

    /**
     * Stays null until the caller assigns it; none of the constructors sets it.
     */
    public HttpDataRequester.RequestArgs networkArgs;

    public NetworkRequest() {
        this(1);
    }

    public NetworkRequest(int type) {
        super(type);
    }

    public NetworkRequest(int type, TaskListener listener) {
        super(type, listener);
    }

    @Override
    public String toString() {
        return this.getClass().getName() + "[ type=" + RequestTypeNames.typeName(slotId) + ", networkArgs{" + networkArgs + "} ]";
    }
}
