package com.meizu.gslb;

/**
 * Rates the answer of a request sent to a resolved ip, so that an ip that keeps failing is set
 * aside (see IpInfo#handleResponseResult).
 */
class ResponseAnalyzer {

    enum AnalyzeResult {
        SUCCESS,
        SUCCESS_WEAK,
        ERROR,
        ERROR_WEAK
    }

    /** A server error counts weakly against the ip, a client error weakly for it. */
    static AnalyzeResult analyze(int code) {
        // Order matters: 503 must match here before the 400 check. Every code below 400 counts as
        // success.
        if (code >= 500) {
            return AnalyzeResult.ERROR_WEAK;
        }
        if (code >= 400) {
            return AnalyzeResult.SUCCESS_WEAK;
        }
        return AnalyzeResult.SUCCESS;
    }
}
