/*
 * Resolves a domain to a set of IPs by calling a locate service through the injected IExecutor.
 * The response must pass four checks before its body is parsed: HTTP 200, a signature header, a
 * non-empty body and a valid RSA signature. Request parameters carry the protocol version, network
 * or SIM type, the domain and any caller extras; headers carry device identifiers from Utility.
 * Each call gets a fresh ServerUsage that records host, code, exception and elapsed time, then
 * flushes with onLog. The system properties gslb.locate.url and gslb.locate.key override the
 * endpoint and the verification key.
 */
package com.meizu.gslb;

import android.app.Application;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import com.meizu.logging.LogUtil;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ServerRequest {

    /**
     * CODE_SUCCESS is checked against the HTTP status; CODE_NO_RULE is checked against the "code"
     * field inside the JSON body.
     */
    private static final int CODE_SUCCESS = 200;
    private static final int CODE_NO_RULE = 110006;
    private static final String URL_DOMAIN_TO_IP = "https://servicecut.vendor.example/interface/locate";
    /**
     * Base64 public key passed to checkRSASign unless the gslb.locate.key system property replaces
     * it.
     */
    private static final String RSA_PUBLIC_KEY = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQDFRh6o89BH2bel0G2Fq0BQXc8+QK9HA1M9fytmpjJKxb3MXpQuSdyWkZPfZJavVMURwY9yvc6WzdHO/5dnmh3zR9LVFaAV+R6i1dGWx4/nm2+qC67rP/cjNZ1oDVvdN4nivFtOdnH5cot7sS7laTz7h7t3dMUUrQ+/v+jQnBG1QwIDAQAB";
    private static final String HEADER_SIGN = "secrete";
    private static final String HEADER_IMEI = "X-IMEI";
    private static final String HEADER_MAC = "X-MAC";
    private static final String HEADER_SN = "X-SN";
    private static final String HEADER_SDK_VERSION = "X-SDK-VERSION";

    private static final String PARAM_VERSION = "version";
    private static final String PARAM_SIM_TYPE = "sim_card_sp";
    private static final String PARAM_DOMAIN = "name";

    private static final String JSON_KEY_CODE = "code";
    private static final String JSON_KEY_VALUE = "value";
    private static final String JSON_KEY_DOMAIN = "name";
    private static final String JSON_KEY_TARGET_ADDRESS = "targets";
    private static final String JSON_KEY_BACKUP_ADDRESS = "baks";
    private static final String JSON_KEY_IP = "ip";
    private static final String JSON_KEY_EXPIRE = "expire";

    /**
     * The executor supplies the transport. IOException from it is caught by getIpsByDomain.
     */
    private IExecutor mExecutor;
    private Application mApplication;
    private IUsage mUsage;

    ServerRequest(Application application, IExecutor executor, IUsage usage) {
        mApplication = application;
        mExecutor = executor;
        mUsage = usage;
    }

    /**
     * Never returns null: any failure falls back to an empty DomainIpInfo.
     */
    DomainIpInfo getIpsByDomain(String domain, Map<String, String> extras) {
        LogUtil.debug("getIpsByDomain: domain = " + domain);
        Map<String, String> params = new HashMap<>();
        // for gslb server version
        params.put(PARAM_VERSION, "2.0");
        // for gslb server sim type
        String simType = Utility.getSimType(mApplication);
        if (simType != null) {
            params.put(PARAM_SIM_TYPE, simType);
        }
        // for gslb domain
        params.put(PARAM_DOMAIN, domain);

        // Extras are applied after the built-in parameters, so an extra keyed "version",
        // "sim_card_sp" or "name" replaces that value. Entries with a null key or value are
        // skipped.
        if (extras != null && extras.size() > 0) {
            for (String key : extras.keySet()) {
                String value = extras.get(key);
                if (key != null && value != null) {
                    params.put(key, value);
                }
            }
        }

        Map<String, String> headers = new HashMap<>();
        // for gslb device id
        String devId = Utility.getDeviceId(mApplication);
        if (devId != null) {
            headers.put(HEADER_IMEI, devId);
        }
        // for gslb device sn
        String deviceSn = Utility.getSn();
        if (deviceSn != null) {
            headers.put(HEADER_SN, deviceSn);
        }
        // for gslb mac
        headers.put(HEADER_MAC, "");
        // for gslb sdk version
        headers.put(HEADER_SDK_VERSION, "1.0.5");

        ServerUsage measureUtil =
                new ServerUsage(mApplication, mUsage);

        // elapsedRealtime is monotonic, so the measured request time is not affected by wall-clock
        // changes.
        long nowTime = SystemClock.elapsedRealtime();
        measureUtil.host(domain);
        DomainIpInfo ret = null;
        try {
            IStringResponse response = mExecutor.execute(
                    System.getProperty("gslb.locate.url", URL_DOMAIN_TO_IP), params, headers);
            // The code is recorded before any check, with -1 for a missing response, so the usage
            // log has a code even when the call fails.
            measureUtil.code(response == null ? -1 : response.getCode());
            if (response == null) {
                throw new IOException("server response is null");
            }
            if (response.getCode() != CODE_SUCCESS) {
                throw new IOException("http code is not 200");
            }
            LogUtil.info("server response: " + response.getBody());
            // check the response param
            if (TextUtils.isEmpty(response.getHeader(HEADER_SIGN))) {
                throw new IOException("server response without a sign");
            }
            String body = response.getBody();
            if (TextUtils.isEmpty(body)) {
                throw new IOException("server body is empty");
            }

            // checkRSASign returns false on any internal exception, so a malformed key or
            // signature also ends in this IOException.
            if (!Utility
                    .checkRSASign(body, response.getHeader(HEADER_SIGN),
                            System.getProperty("gslb.locate.key", RSA_PUBLIC_KEY))) {
                throw new IOException("rsa check failed");
            }
            ret = parseResponse(domain, body);
        } catch (IOException | JSONException e) {
            String stackTrace = Log.getStackTraceString(e);
            measureUtil.exception(stackTrace);
            LogUtil.error(stackTrace);
        }

        // Runs on both the success and the failure path, so every call produces exactly one usage
        // log.
        measureUtil.requestTime(SystemClock.elapsedRealtime() - nowTime);
        measureUtil.onLog();

        // The fallback is timestamped with the wall clock and lasts for the configured minimum
        // load interval from GlobalConfiguration.
        if (ret == null) {
            ret = new DomainIpInfo(System.currentTimeMillis(),
                    GlobalConfiguration.getInstance().getMinLoadIpInterval());
        }
        return ret;
    }

    /**
     * "expire" is in minutes, and 0 or absent means 30 minutes. For example, expire 5 gives 5 * 60
     * * 1000 = 300,000 ms, while 0 gives 1,800,000 ms. The long literals keep the multiplication
     * in long arithmetic.
     */
    private DomainIpInfo parseResponse(String domain, String body) throws JSONException {
        JSONObject json = new JSONObject(body);
        int code = json.getInt(JSON_KEY_CODE);
        // The no-rule reply skips the domain check and returns an entry with no IPs that expires
        // as configured.
        if (code == CODE_NO_RULE) {
            // if not set rule, return default expire time here
            JSONObject data = json.getJSONObject(JSON_KEY_VALUE);
            long expire = data.optLong(JSON_KEY_EXPIRE);
            long expireInMills =
                    (expire == 0) ? 30 * 60 * 1000 : (expire * 60l * 1000l);
            return new DomainIpInfo(System.currentTimeMillis(), expireInMills);
        }
        JSONObject data = json.getJSONObject(JSON_KEY_VALUE);
        // Compared case-insensitively. A mismatch is thrown as JSONException, so the caller
        // discards the reply and uses the fallback.
        if (!domain.equalsIgnoreCase(data.getString(JSON_KEY_DOMAIN))) {
            throw new JSONException("response domain is not matched");
        }

        long expire = data.optLong(JSON_KEY_EXPIRE);
        long expireInMills = (expire == 0) ? 30 * 60 * 1000 : (expire * 60l * 1000l);
        DomainIpInfo domainIpInfo = new DomainIpInfo(System.currentTimeMillis(), expireInMills);
        // parse targets ip
        if (data.has(JSON_KEY_TARGET_ADDRESS)) {
            JSONArray targetAddrArray = data.getJSONArray(JSON_KEY_TARGET_ADDRESS);
            int len = targetAddrArray.length();
            for (int i = 0; i < len; i++) {
                JSONObject item = targetAddrArray.getJSONObject(i);
                IpInfo ipInfo = new IpInfo(domain, item.getString(JSON_KEY_IP));
                domainIpInfo.add(ipInfo);
            }
        }
        // parse backups ip
        if (data.has(JSON_KEY_BACKUP_ADDRESS)) {
            JSONArray backupAddrArray = data.getJSONArray(JSON_KEY_BACKUP_ADDRESS);
            int len = backupAddrArray.length();
            for (int i = 0; i < len; i++) {
                JSONObject item = backupAddrArray.getJSONObject(i);
                IpInfo ipInfo = new IpInfo(domain, item.getString(JSON_KEY_IP));
                domainIpInfo.add(ipInfo);
            }
        }
        return domainIpInfo;
    }

    public interface IExecutor {

        IStringResponse execute(String url, Map<String, String> params, Map<String, String> headers)
                throws IOException;
    }

    public interface IStringResponse {
        String getHeader(String key);

        int getCode();

        String getBody();
    }

}
