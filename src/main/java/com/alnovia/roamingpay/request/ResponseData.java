/*
 * Holds the outcome of one request: a status code where 200 means success, 401 unauthorized and -1
 * is what the failure helpers set, plus error text, raw JSON, a redirect, a parsed result and
 * free-form extras. The static factories set only the code, the result and the message, leaving
 * valueJson and redirect null.
 */
package com.alnovia.roamingpay.request;

import android.text.TextUtils;

import com.alnovia.roamingpay.util.LogUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ResponseData {

    public String responseStr = "response_data";

    public int responseCode;

    public String errMsg;

    public String valueJson;

    public String redirect;

    public Object obj;

    public Map<String, Object> extras = new HashMap<>();

    @Override
    public String toString() {
        // Unless verbose logging is on, logs get the short form, which never prints valueJson or
        // the contents of obj.
        if (!LogUtils.verboseEnabled) {
            return describe();
        }
        return "ResponseData [responseStr=" + responseStr + ", responseCode=" + responseCode
                + ", errMsg=" + errMsg + ", valueJson=" + valueJson + ", redirect=" + redirect
                + ", obj=" + obj + ", extras=" + extras + "]";
    }

    /**
     * Example: success of a three-element ArrayList gives "ResponseData [responseCode: 200,
     * valueJson: null, obj: ArrayList size=3]"; an empty errMsg, redirect or extras map is left
     * out.
     */
    public String describe() {
        StringBuilder sb = new StringBuilder();
        sb.append("ResponseData [");
        sb.append("responseCode: ").append(responseCode);
        if (!TextUtils.isEmpty(errMsg)) {
            sb.append(", errMsg: ").append(errMsg);
        }
        sb.append(", valueJson: ").append(TextUtils.isEmpty(valueJson) ? "null" : "not empty");
        if (!TextUtils.isEmpty(redirect)) {
            sb.append(", redirect: ").append(redirect);
        }
        if (null != obj) {
            sb.append(", obj: ");
            sb.append(obj.getClass().getSimpleName());
            if (obj instanceof List) {
                sb.append(" size=" + ((List) obj).size());
            }
        }
        if (!extras.isEmpty()) {
            sb.append(", extras: ").append(extras);
        }
        return sb.append("]").toString();
    }

    public boolean isSuccess() {
        return responseCode == 200;
    }

    /**
     * Exact complement of isSuccess, so 401 and -1 both count as failure.
     */
    public boolean isFailure() {
        return responseCode != 200;
    }

    public boolean isUnauthorized() {
        return responseCode == 401;
    }

    public void setSuccess() {
        responseCode = 200;
    }

    public void setFailure() {
        responseCode = -1;
    }

    public static ResponseData error(String errMsg) {
        return of(-1, null, errMsg);
    }

    public static ResponseData success(Object result) {
        return of(200, result, null);
    }

    public static ResponseData of(int code, Object result, String msg) {
        ResponseData rd = new ResponseData();
        rd.responseCode = code;
        rd.obj = result;
        rd.errMsg = msg;
        return rd;
    }

    public void markFromLocal() {
        extras.put("from_local", "true");
    }

    /**
     * The flag must be the string true, as markFromLocal stores it; a Boolean under the same key
     * does not match.
     */
    public boolean isFromLocal() {
        return "true".equals(extras.get("from_local"));
    }
}
