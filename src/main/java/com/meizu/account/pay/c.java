package com.meizu.account.pay;

/**
 * Short name of the pay result callback: a is PayListener.onResult.
 */
public interface c extends PayListener {
    /**
     * Implementations supply a; onResult forwards every call to it unchanged.
     */
    void a(int resultCode, String outTradeNo, String errorDesc);

    @Override
    default void onResult(int resultCode, String outTradeNo, String errorDesc) {
        a(resultCode, outTradeNo, errorDesc);
    }
}
