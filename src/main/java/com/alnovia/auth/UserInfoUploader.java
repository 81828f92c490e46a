package com.alnovia.auth;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.alnovia.roamingpay.account.FlymeEnvironment;
import com.meizu.creator.commons.extend.module.base.Response;
import com.taobao.weex.bridge.JSCallback;

/**
 * Takes the real-name data of the ID-card page once its three photos (front, back, in hand) are
 * readable. The app names no address to send it to (UrlFactory has none for it), so nothing is
 * sent: the page is told that a photo is missing, or that there is no upload address.
 */
public class UserInfoUploader {

    public static void upload(final String isBindSimcard, final String simcard, final String subType,
            final Uri front, final Uri back, final Uri hand, final JSCallback callback) {
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread("UserInfoUploader") {
            @Override
            public void run() {
                final String error = photosReadable(front, back, hand) ? "no upload address" : "error";
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        Logger.logInfo("UserInfoUploader", "upload() " + error);
                        if (callback != null) {
                            callback.invoke(Response.getInstance().getErrorResponse(error));
                        }
                    }
                });
            }
        }.start();
    }

    private static boolean photosReadable(Uri front, Uri back, Uri hand) {
        for (Uri photo : new Uri[]{front, back, hand}) {
            if (photo == null || IdCardInfoStore.loadBitmapFromUri(
                    FlymeEnvironment.getAppContext().getContentResolver(), photo) == null) {
                return false;
            }
        }
        return true;
    }
}
