package com.meizu.account.pay;

public interface ExtPayListener {
    /**
     * Same codes as PayListener: 0 on success, 1..7 or 101 for service errors, 100 for service
     * exceptions.
     */
    void onResult(int resultCode, String outTradeNo, String errorDesc);
}
