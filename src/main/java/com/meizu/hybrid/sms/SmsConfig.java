/*
 * Parses an SMS verification config from JSON into a code-matching regex and a list of sender
 * numbers, and reports whether both are present.
 */
package com.meizu.hybrid.sms;

import android.text.TextUtils;

import org.json.JSONObject;

public class SmsConfig {
    private String verifyCodeRegex;
    private String[] serviceNumbers;

    public SmsConfig(JSONObject config) {
        if (config != null) {
            this.verifyCodeRegex = config.optString("vCodeRex", "");

            String serviceNumber = config.optString("downServiceNumber", "");
            this.serviceNumbers = new String[0];
            // An empty or missing value keeps the empty array, so isValid returns false; otherwise
            // "a,b" splits into two numbers.
            if (!TextUtils.isEmpty(serviceNumber)) {
                this.serviceNumbers = serviceNumber.split(",");
            }
        }
    }

    public String getVerifyCodeRegex() {
        return this.verifyCodeRegex;
    }

    public String[] getServiceNumbers() {
        return this.serviceNumbers;
    }

    public boolean isValid() {
        return !TextUtils.isEmpty(this.verifyCodeRegex)
                && (this.serviceNumbers != null && this.serviceNumbers.length > 0);
    }
}
