/*
 * Normalises error codes from the pay service before the controllers pass them to listeners.
 */
package com.meizu.account.pay;

public class PayErrorMapper {

    // Codes outside 1..7 are reported as 101.
    public static int mapErrorCode(int errorCodeFromService) {
        if (errorCodeFromService <= 0 || errorCodeFromService > 7) {
            return 101;
        } else {
            return errorCodeFromService;
        }
    }
}
