/*
 * Runs the ID-card upload off the main thread and reports back on it. upload starts a worker
 * thread that calls send, then posts the outcome to a Handler on the main looper. There, success
 * clears the stored ID data, and the page's callback gets a success or an error response. send
 * first proves that all three photo Uris can be loaded and only then issues request 37 with the
 * account token.
 */
package com.alnovia.auth;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.alnovia.roamingpay.account.FlymeAccountHelper;
import com.alnovia.roamingpay.account.FlymeEnvironment;
import com.alnovia.roamingpay.request.HttpDataRequester;
import com.alnovia.roamingpay.request.ResponseData;
import com.meizu.creator.commons.extend.module.base.Response;
import com.taobao.weex.bridge.JSCallback;

/**
 * Sends the real-name data of the ID-card page as request 37 once its three photos (front, back,
 * in hand) are readable. The answer goes back to the page; on success the stored ID data is
 * cleared and UserInfo hears of the new status.
 */
public class UserInfoUploader {

    public static void upload(final String isBindSimcard, final String simcard, final String subType,
            final Uri front, final Uri back, final Uri hand, final JSCallback callback) {
        // Created on the calling thread but bound to the main looper, so the result handling and
        // the JS callback run on the main thread whatever thread calls upload.
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread("UserInfoUploader") {
            @Override
            public void run() {
                final ResponseData result = send(front, back, hand);
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        // A null result means a photo was missing or unreadable. It counts as
                        // failure and sends the text "error"; other failures send the server's
                        // errMsg.
                        boolean ok = result != null && result.isSuccess();
                        Logger.logInfo("UserInfoUploader", "upload() " + (result == null ? "no photos" : result.describe()));
                        if (ok) {
                            // Only a successful upload clears the stored ID data; a failure leaves
                            // it in place.
                            IdCardInfoStore.getInstance().clearAndNotify(true);
                        }
                        if (callback != null) {
                            callback.invoke(ok ? Response.getInstance().getSuccessResponse("ok")
                                    : Response.getInstance().getErrorResponse(result == null ? "error" : result.errMsg));
                        }
                    }
                });
            }
        }.start();
    }

    /**
     * Null when a photo is missing; else the server's answer.
     */
    private static ResponseData send(Uri front, Uri back, Uri hand) {
        // Each photo is loaded as a bitmap only to show that it can be read. The first null Uri or
        // failed load ends the check before any network call.
        for (Uri photo : new Uri[]{front, back, hand}) {
            if (photo == null || IdCardInfoStore.loadBitmapFromUri(
                    FlymeEnvironment.getAppContext().getContentResolver(), photo) == null) {
                return null;
            }
        }
        // Only the access token is set on the request arguments.
        HttpDataRequester.RequestArgs args = new HttpDataRequester.RequestArgs();
        args.accessToken = FlymeAccountHelper.getToken();
        return HttpDataRequester.request(args, 37);
    }
}
