/*
 * The handle that every start call returns, letting the caller cancel the payment it began.
 */
package com.meizu.account.pay;

public interface PayTask {
    void cancel();
}
