/*
 * Turns a request type and its arguments into an OkHttp POST: form fields come from
 * ParamCollector, device headers are set on the caller's Request.Builder, and a new client with
 * fixed timeouts is returned. buildClient changes the builder passed in, so the caller builds the
 * Request from that same builder afterwards and runs it on the returned client. Null values go out
 * as empty strings in both headers and form.
 */
package com.alnovia.roamingpay.request;

import com.alnovia.roamingpay.account.FlymeEnvironment;
import com.alnovia.roamingpay.util.RoamingPayUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.FormBody;
import okhttp3.Headers;
import okhttp3.OkHttpClient;
import okhttp3.Request;

public class HttpRequests {

    /**
     * Each call builds a fresh OkHttpClient; type selects the form fields, while url is used
     * exactly as given.
     */
    public static OkHttpClient buildClient(final String url, Request.Builder builder,
                                           final HttpDataRequester.RequestArgs requestArgs, int type) {
        FormBody.Builder formBuilder = new FormBody.Builder();
        addFormParams(requestArgs, formBuilder, type);
        addHeaders(builder);
        builder.url(url).post(formBuilder.build());
        OkHttpClient.Builder okHttpBuilder = new OkHttpClient.Builder();
        configureClient(okHttpBuilder);
        return okHttpBuilder.build();
    }

    /**
     * Replaces any headers already set on the builder. FlymeEnvironment.getImei loads the test
     * device info before it reads the identifier.
     */
    public static void addHeaders(Request.Builder httpBuilder) {
        List<Param> list = new ArrayList<>();
        String i = FlymeEnvironment.getImei();
        list.add(new KeyValuePair("i", i));
        String phv = RoamingPayUtils.getDeviceModel();
        list.add(new KeyValuePair("phv", phv));
        String osv = RoamingPayUtils.getBuildInfo();
        list.add(new KeyValuePair("osv", osv));
        String cv = RoamingPayUtils.getAppVersion();
        list.add(new KeyValuePair("cv", cv));
        String nt = RoamingPayUtils.getNetworkType();
        list.add(new KeyValuePair("nt", nt));
        String op = RoamingPayUtils.getOperatorCode();
        list.add(new KeyValuePair("op", op));
        Headers.Builder headersBuilder = new Headers.Builder();
        for (Param param : list) {
            String v = param.getValue();
            // OkHttp's header builder rejects a null value, so a missing reading becomes an empty
            // header instead of an exception.
            if (null == v) v = "";
            headersBuilder.add(param.getName(), v);
        }
        httpBuilder.headers(headersBuilder.build());
    }

    public static void addFormParams(HttpDataRequester.RequestArgs requestArgs, FormBody.Builder formBuilder, int type) {
        List<Param> params = ParamCollector.buildParams(requestArgs, type);
        for (Param param : params) {
            String v = param.getValue();
            // Same null rule as for headers: the form gets an empty field rather than failing on
            // null.
            if (null == v) v = "";
            formBuilder.add(param.getName(), v);
        }
    }

    private static void configureClient(OkHttpClient.Builder builder) {
        // A connection may take up to 30 s, reading the reply 10 s and sending the body 20 s.
        builder.connectTimeout(30000, TimeUnit.MILLISECONDS)
                .readTimeout(10000, TimeUnit.MILLISECONDS)
                .writeTimeout(20000, TimeUnit.MILLISECONDS);
    }
}
