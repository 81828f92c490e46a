/*
 * Listens for incoming SMS once started and, when a message comes from a configured service number
 * and matches the configured verification-code regex, passes the regex's first capture group to
 * the callback. start stores the config and registers the receiver. The receiver reads that config
 * on every broadcast, so start must succeed before any message is handled. stop unregisters the
 * receiver and drops it, so a later start builds a new one. For each broadcast, the receiver joins
 * the PDU bodies into one text, checks the sender, then runs matches and extractCode in that
 * order.
 */
package com.meizu.hybrid.sms;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.telephony.SmsMessage;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

public class SmsCodeMonitor {
    Context context;
    SmsCodeCallback callback;
    SmsReceiver receiver;

    private SmsConfig config;

    public interface SmsCodeCallback {
        void onCodeReceived(String code);
    }

    public SmsCodeMonitor(Context context) {
        this.context = context.getApplicationContext();
    }

    public void setCallback(SmsCodeCallback callback) {
        this.callback = callback;
    }

    /**
     * A null config returns false and registers nothing; otherwise any earlier config is replaced.
     * The BROADCAST_SMS permission argument limits delivery to senders that hold that permission.
     */
    public boolean start(SmsConfig config) {
        if (config == null) {
            return false;

        } else {
            this.config = config;
        }

        if (receiver == null) {
            receiver = new SmsReceiver();
        }

        IntentFilter filter = new IntentFilter("android.provider.Telephony.SMS_RECEIVED");
        this.context.registerReceiver(receiver, filter, Manifest.permission.BROADCAST_SMS, null);

        return true;
    }

    public void stop() {
        if (receiver != null) {
            this.context.unregisterReceiver(receiver);
            receiver = null;
        }
    }

    /**
     * Returns true only if the regex finds at least one non-empty match anywhere in the text; an
     * empty or uncompilable regex gives false instead of throwing. Example: "\\d+" on "code 1234"
     * finds "1234" and gives true, while "x*" on "abc" only finds empty matches and gives false.
     */
    private boolean matches(String text, String regex) {
        // the regex comes from the config and may be empty
        if (TextUtils.isEmpty(regex)) {
            return false;
        }

        boolean b = false;
        Pattern pattern;
        try {
            pattern = Pattern.compile(regex);
        } catch (PatternSyntaxException e) {
            return false;
        }
        Matcher matcher = pattern.matcher(text);
        while (matcher.find()) {
            if (!TextUtils.isEmpty(matcher.group())) {
                b = true;
            }
        }
        return b;
    }

    /**
     * Returns the first capture group of the first match, or "" when the regex is empty, nothing
     * matches, or it has no group. Example: "(\\d{6})" on "Your code is 482913" gives "482913". A
     * group that took no part in the match yields null, which the caller's isEmpty check also
     * rejects.
     */
    private String extractCode(String text, String regex) {
        // the regex comes from the config and may be empty
        String code = "";
        if (!TextUtils.isEmpty(regex)) {
            Pattern pattern = Pattern.compile(regex, Pattern.CASE_INSENSITIVE);
            Matcher matcher = pattern.matcher(text);
            if (matcher.find() && matcher.groupCount() >= 1) {
                code = matcher.group(1);
            }
        }
        return code;
    }

    class SmsReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle bundle = intent.getExtras();
            if (bundle == null) {
                return;
            }

            // Each pdus element is one raw PDU byte array; the bodies are appended in order to
            // rebuild a multipart message, and number ends up holding the sender of the last PDU.
            Object[] pdus = (Object[]) bundle.get("pdus");
            StringBuilder sb = new StringBuilder();
            String number = null;
            for (int i = 0; i < pdus.length; i++) {
                SmsMessage message = SmsMessage.createFromPdu((byte[]) pdus[i]);
                number = message.getOriginatingAddress();
                sb.append(message.getMessageBody());
            }

            String message = sb.toString();
            String regex = SmsCodeMonitor.this.config.getVerifyCodeRegex();
            // A null service-number array leaves the list empty, so no sender passes the check
            // below.
            ArrayList<String> serviceNumberList = new ArrayList<>();
            String[] serviceNumbers = SmsCodeMonitor.this.config.getServiceNumbers();
            if (serviceNumbers != null) {
                for (String item : serviceNumbers) {
                    serviceNumberList.add(item);
                }
            }

            String code = null;
            // contains compares by equals, so the sender string must exactly equal a configured
            // number; extraction runs only after matches succeeds.
            if (serviceNumberList.contains(number) && matches(message, regex)) {
                code = extractCode(message, regex);
            }

            // A null or empty code never reaches the callback, and with no callback set the code
            // is dropped.
            if (!TextUtils.isEmpty(code) && callback != null) {
                callback.onCodeReceived(code);
            }
        }
    }
}
