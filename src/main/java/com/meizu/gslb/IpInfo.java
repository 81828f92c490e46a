/*
 * Tracks the health of one resolved IP for a domain. Outcomes reported through
 * handleResponseResult update streak and lifetime counters, and a streak of weak successes, errors
 * or weak errors that reaches its limit marks the IP unavailable. available() is the read path:
 * each call made while the IP is unavailable counts as a refusal, and the configured
 * IpInfoRetryPolicy may re-enable the IP. Only a full SUCCESS resets the streaks, the refusal
 * count and the flag. toJson and fromJson round-trip the whole state under the KEY_ constants, so
 * the two must change together.
 */
package com.meizu.gslb;

import com.meizu.logging.LogUtil;

import org.json.JSONObject;

class IpInfo {

    private static final String KEY_DOMAIN = "domain";
    private static final String KEY_IP = "ip";
    private static final String KEY_AVAILABLE = "available";
    private static final String KEY_CURRENT_SUCCESS_WEAK_COUNT = "current_success_weak_count";
    private static final String KEY_CURRENT_ERROR_COUNT = "current_error_count";
    private static final String KEY_CURRENT_ERROR_WEAK_COUNT = "current_error_weak_count";
    private static final String KEY_HISTORY_SUCCESS_COUNT = "history_success_count";
    private static final String KEY_HISTORY_ERROR_COUNT = "history_error_count";
    private static final String KEY_HISTORY_SUCCESS_WEAK_COUNT = "history_success_weak_count";
    private static final String KEY_HISTORY_ERROR_WEAK_COUNT = "history_error_weak_count";
    private static final String KEY_NOT_AVAILABLE_COUNT = "not_available_count";
    /**
     * Streak limits are compared with >=, so the IP drops out on the 6th weak success, the 2nd
     * error or the 4th weak error counted since the last SUCCESS.
     */
    private static final int MAX_SERVER_IP_SUCCESS_WEAK_COUNT = 6;
    private static final int MAX_SERVER_IP_ERROR_COUNT = 2;
    private static final int MAX_SERVER_IP_ERROR_WEAK_COUNT = 4;
    private String mIp;
    private String mDomain;

    /**
     * These streak counters are cleared only by a SUCCESS result, so a weak success does not reset
     * an error streak.
     */
    private int mCurrentSuccessWeakCount;
    private int mCurrentErrorCount;
    private int mCurrentErrorWeakCount;

    /**
     * Lifetime counters are never reset here; they only feed toJson, fromJson and toString.
     */
    private int mHistorySuccessCount;
    private int mHistoryErrorCount;
    private int mHistorySuccessWeakCount;
    private int mHistoryErrorWeakCount;
    private int mNotAvailableCount;// 不可用调用次数，不包含重试的请求

    /**
     * Starts true, so a newly constructed IP is usable. fromJson overwrites it with optBoolean,
     * which gives false when the key is absent.
     */
    private boolean mAvailable = true;

    /**
     * Used only by fromJson, which sets every field itself.
     */
    private IpInfo() {
    }

    IpInfo(String domain, String ip) {
        this.mDomain = domain;
        this.mIp = ip;
    }

    String getIp() {
        return mIp;
    }

    /**
     * The refusal is counted and the retry policy is consulted before the flag is returned, so the
     * same call can return true. For example, with a policy that allows a retry at count 3, the
     * first two calls return false and the third returns true.
     */
    boolean available() {
        if (!mAvailable) {
            mNotAvailableCount++;
            LogUtil.warn("ip not available:" + mNotAvailableCount + "," + mIp);
            retryIfNeeded();
        }
        return mAvailable;
    }

    /**
     * With no policy, the IP stays unavailable until a SUCCESS arrives. Re-enabling leaves the
     * refusal count and the streak counters as they are. After two errors, for instance,
     * mCurrentErrorCount is still 2, so one more ERROR makes it 3 >= 2 and disables the IP again
     * at once.
     */
    private void retryIfNeeded() {
        if (mNotAvailableCount > 0) {
            IpInfoRetryPolicy retryPolicy =
                    GlobalConfiguration.getInstance().getIpInfoRetryPolicy();
            if (retryPolicy != null) {
                if (retryPolicy.retry(mDomain, mIp, mNotAvailableCount)) {
                    LogUtil.warn(
                            "allow retry while not available count:" + mNotAvailableCount + "," + mIp);
                    mAvailable = true;
                }
            }
        }
    }

    /**
     * Synchronized on the instance so the counter updates and the flag change for one result are
     * applied together.
     */
    synchronized void handleResponseResult(ResponseAnalyzer.AnalyzeResult result) {
        LogUtil.debug("before handleResponseResult: " + this.toString());
        switch (result) {
            case SUCCESS:
                mHistorySuccessCount++;
                mCurrentErrorCount = 0;
                mCurrentErrorWeakCount = 0;
                mCurrentSuccessWeakCount = 0;

                // Clears the refusal count so the retry policy sees a fresh count the next time
                // the IP goes down.
                mNotAvailableCount = 0;
                mAvailable = true;
                break;
            case SUCCESS_WEAK:
                mCurrentSuccessWeakCount++;
                mHistorySuccessWeakCount++;
                // The mAvailable guard only skips rewriting a flag that is already false; the
                // counters keep growing either way.
                if (mAvailable && mCurrentSuccessWeakCount >= MAX_SERVER_IP_SUCCESS_WEAK_COUNT) {
                    mAvailable = false;
                }
                break;
            case ERROR:
                mCurrentErrorCount++;
                mHistoryErrorCount++;
                if (mAvailable && mCurrentErrorCount >= MAX_SERVER_IP_ERROR_COUNT) {
                    mAvailable = false;
                }
                break;
            case ERROR_WEAK:
                mCurrentErrorWeakCount++;
                mHistoryErrorWeakCount++;
                if (mAvailable && mCurrentErrorWeakCount >= MAX_SERVER_IP_ERROR_WEAK_COUNT) {
                    mAvailable = false;
                }
                break;
        }
        LogUtil.debug("after handleResponseResult: " + this.toString());
    }

    @Override
    public String toString() {
        return "IpInfo{" +
                "mDomain='" + mDomain + '\'' +
                ", mIp='" + mIp + '\'' +
                ", mCurrentSuccessWeakCount=" + mCurrentSuccessWeakCount +
                ", mCurrentErrorCount=" + mCurrentErrorCount +
                ", mCurrentErrorWeakCount=" + mCurrentErrorWeakCount +
                ", mHistorySuccessCount=" + mHistorySuccessCount +
                ", mHistoryErrorCount=" + mHistoryErrorCount +
                ", mHistorySuccessWeakCount=" + mHistorySuccessWeakCount +
                ", mHistoryErrorWeakCount=" + mHistoryErrorWeakCount +
                ", mNotAvailableCount=" + mNotAvailableCount +
                ", mAvailable=" + mAvailable +
                '}';
    }

    /**
     * Returns null for null input or when "domain" or "ip" is missing, because getString throws
     * and the catch turns that into null. Missing counters default to 0 through optInt.
     */
    static IpInfo fromJson(JSONObject jsonObject) {
        if (jsonObject == null) {
            return null;
        }
        try {
            IpInfo ipInfo = new IpInfo();
            ipInfo.mDomain = jsonObject.getString(KEY_DOMAIN);
            ipInfo.mIp = jsonObject.getString(KEY_IP);
            ipInfo.mAvailable = jsonObject.optBoolean(KEY_AVAILABLE);
            ipInfo.mCurrentSuccessWeakCount = jsonObject.optInt(KEY_CURRENT_SUCCESS_WEAK_COUNT);
            ipInfo.mCurrentErrorCount = jsonObject.optInt(KEY_CURRENT_ERROR_COUNT);
            ipInfo.mCurrentErrorWeakCount = jsonObject.optInt(KEY_CURRENT_ERROR_WEAK_COUNT);
            ipInfo.mHistorySuccessCount = jsonObject.optInt(KEY_HISTORY_SUCCESS_COUNT);
            ipInfo.mHistoryErrorCount = jsonObject.optInt(KEY_HISTORY_ERROR_COUNT);
            ipInfo.mHistorySuccessWeakCount = jsonObject.optInt(KEY_HISTORY_SUCCESS_WEAK_COUNT);
            ipInfo.mHistoryErrorWeakCount = jsonObject.optInt(KEY_HISTORY_ERROR_WEAK_COUNT);
            ipInfo.mNotAvailableCount = jsonObject.optInt(KEY_NOT_AVAILABLE_COUNT);
            return ipInfo;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * With org.json, put with a null value drops the key, so a null mDomain or mIp gives an object
     * that fromJson would reject.
     */
    JSONObject toJson() {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put(KEY_DOMAIN, mDomain);
            jsonObject.put(KEY_IP, mIp);
            jsonObject.put(KEY_AVAILABLE, mAvailable);
            jsonObject.put(KEY_CURRENT_SUCCESS_WEAK_COUNT, mCurrentSuccessWeakCount);
            jsonObject.put(KEY_CURRENT_ERROR_COUNT, mCurrentErrorCount);
            jsonObject.put(KEY_CURRENT_ERROR_WEAK_COUNT, mCurrentErrorWeakCount);
            jsonObject.put(KEY_HISTORY_SUCCESS_COUNT, mHistorySuccessCount);
            jsonObject.put(KEY_HISTORY_ERROR_COUNT, mHistoryErrorCount);
            jsonObject.put(KEY_HISTORY_SUCCESS_WEAK_COUNT, mHistorySuccessWeakCount);
            jsonObject.put(KEY_HISTORY_ERROR_WEAK_COUNT, mHistoryErrorWeakCount);
            jsonObject.put(KEY_NOT_AVAILABLE_COUNT, mNotAvailableCount);
            return jsonObject;
        } catch (Exception e) {
        }
        return null;
    }
}
