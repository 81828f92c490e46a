package com.meizu.hybrid.vcode;

import com.meizu.hybrid.sms.SmsConfig;

import org.json.JSONObject;

/**
 * The page's verification-code options: the SMS service numbers and the code pattern.
 */
public class VCodeParams extends SmsConfig {

    /**
     * All parsing of the options happens in SmsConfig.
     */
    public VCodeParams(JSONObject options) {
        super(options);
    }
}
