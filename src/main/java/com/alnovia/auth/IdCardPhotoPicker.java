/*
 * Starts a photo-capture screen for an identity-card image and reports the outcome to a JS
 * callback. getPhoto turns the string map into intent extras and hands off to
 * startCaptureActivity. That method registers a lifecycle listener on the host activity and then
 * starts the screen with a fixed request code. When the matching result arrives, the listener
 * files the returned Uri in IdCardInfoStore under the current photoType, builds a success, cancel
 * or error response, shows a toast on errors and invokes the callback. None of this happens unless
 * the host activity is a BaseMVPActivity.
 */
package com.alnovia.auth;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.alnovia.roamingpay.ui.PhotoCaptureActivity;
import com.alnovia.roamingpay.util.RoamingPayUtils;
import com.meizu.creator.commons.extend.module.base.BaseMVPActivity;
import com.meizu.creator.commons.extend.module.base.LifecycleListener;
import com.meizu.creator.commons.extend.module.base.LifecycleManager;
import com.meizu.creator.commons.extend.module.base.Response;
import com.taobao.weex.bridge.JSCallback;

import java.util.Map;

/**
 * 拍照获取图片
 */

public class IdCardPhotoPicker {

    /**
     * Base for the request code; requestCode adds one to it, so results are matched on 101.
     */
    private static final int REQUEST_CODE_DEFAULT = 100;
    private Activity activity;
    private Uri photoUri;
    /**
     * Kept across calls: a getPhoto call whose map lacks photoType reuses the value from the
     * previous call, starting from 1.
     */
    private int photoType = 1;
    private int requestCode = REQUEST_CODE_DEFAULT + 1;

    public IdCardPhotoPicker(Activity activity) {
        this.activity = activity;
    }

    public void getPhoto(Map<String, String> params, JSCallback callback) {

        Logger.logDebugIfEnabled("IdCardPhotoPicker", "getPhoto() type: " + photoType);

        Intent intent = new Intent();
        intent.setClassName("com.alnovia.roamingpay", PhotoCaptureActivity.class.getName());
        // The field is updated rather than a local, which lets the result listener file the photo
        // under this type.
        this.photoType = readIntParam(params, "photoType", photoType);

        intent.putExtra("photoType", photoType);
        // Missing or non-numeric size values fall back to 0, and directReturn falls back to 1.
        intent.putExtra("cropWidth", readIntParam(params, "cropWidth", 0));
        intent.putExtra("captureWidth", readIntParam(params, "captureWidth", 0));
        intent.putExtra("captureHeight", readIntParam(params, "captureHeight", 0));
        intent.putExtra("directReturn", readIntParam(params, "directReturn", 1));

        // Face detection defaults on only for photoType 1. For example, photoType 2 with no
        // captureDetectFace key sends 0, while an explicit value wins either way.
        intent.putExtra("captureDetectFace", readIntParam(params, "captureDetectFace",
                photoType == 1 ? 1 : 0));

        intent.putExtra("captureHintMsg", params.get("captureHintMsg"));

        startCaptureActivity(intent, callback);
    }

    /**
     * Integer.parseInt throws NumberFormatException for null as well as for malformed text, so a
     * missing key and a value like "12px" both yield defaultVal.
     */
    private int readIntParam(Map<String, String> params, String key, int defaultVal) {
        int val;
        try {
            val = Integer.parseInt(params.get(key));
        } catch (NumberFormatException ex) {
            val = defaultVal;
        }
        return val;
    }


    private void startCaptureActivity(Intent intent, final JSCallback jsCallback) {
        // The result listener is registered through the lifecycle manager that only a
        // BaseMVPActivity exposes. For any other host the callback gets an "error" response at
        // once and no screen is started.
        if (!(activity instanceof BaseMVPActivity)) {
            if (jsCallback != null) {
                jsCallback.invoke(Response.getInstance().getErrorResponse("error"));
            }
            Logger.logWarn("IdCardPhotoPicker", "getPhoto() invalid activity: " + activity);
            return;
        }

        final LifecycleManager lifecycleManager = ((BaseMVPActivity) activity).getLifecycleManager();
        // When the manager is null the capture screen is still started, but no listener exists to
        // report its result.
        if (lifecycleManager != null) {
            // The listener is removed once it has handled the result for requestCode, or at
            // onDestroy; results for other request codes are ignored.
            lifecycleManager.addLifecycleListener(new LifecycleListener() {

                @Override
                public void onPageChange() {
                    super.onPageChange();
                }

                @Override
                public void onDestroy() {
                    super.onDestroy();
                    lifecycleManager.removeLifecycleListener(this);
                }

                @Override
                public void onActivityResult(int subRequestCode, int resultCode, Intent data) {
                    if (subRequestCode != requestCode) {
                        return;
                    }
                    lifecycleManager.removeLifecycleListener(this);
                    Map<String, Object> response;
                    boolean shouldToast = false;
                    Logger.logDebugIfEnabled("IdCardPhotoPicker", "requestCode " + subRequestCode + " resultCode " + resultCode
                            + " data " + (data == null ? "null" : "Not-empty"));

                    // RESULT_OK with a non-empty Uri gives a media result. RESULT_OK without data
                    // or with a null or empty Uri gives "error" with a toast, and so does any code
                    // other than OK or CANCELED. RESULT_CANCELED gives "cancel" without a toast.
                    if (resultCode == Activity.RESULT_OK) {
                        if (data == null) {
                            response = Response.getInstance().getErrorResponse("error");
                            shouldToast = true;
                        } else {
                            //只获取照相的Uri
                            photoUri = data.getData();
                            Logger.logDebugIfEnabled("IdCardPhotoPicker", "onActivityResult() mSelfCapture, url= " +
                                    Logger.describeUri(photoUri));
                            if (photoUri != null && !Uri.EMPTY.equals(photoUri)) {
                                // Stored under the photoType in effect when the result arrives,
                                // which a later getPhoto call may have changed.
                                IdCardInfoStore.getInstance().setPhotoUri(photoType, photoUri);
                                // The response starts from the Uri path, and the text fields
                                // returned in the same intent are then added to it.
                                response = Response.getInstance().getMediaResult(photoUri.getPath());
                                fillResultFields(response, data);
                            } else {
                                response = Response.getInstance().getErrorResponse("error");
                                shouldToast = true;
                            }

                        }
                    } else if (resultCode == Activity.RESULT_CANCELED) {
                        response = Response.getInstance().getErrorResponse("cancel");
                    } else {
                        response = Response.getInstance().getErrorResponse("error");
                        shouldToast = true;
                    }

                    Logger.logDebugIfEnabled("IdCardPhotoPicker", "response: " + response);
                    if (shouldToast) {
                        RoamingPayUtils.showToast(activity, "未获取到身份证照片，请重试");
                    }
                    if (jsCallback != null) {
                        jsCallback.invoke(response);
                    }
                }
            });
        }
        // The listener is registered before this call, so it is in place before any result can be
        // delivered.
        activity.startActivityForResult(intent, requestCode);

    }

    /**
     * Copies five string extras into the response; an extra the capture screen did not set is
     * stored as a null value.
     */
    private void fillResultFields(Map<String, Object> response, Intent data) {
        response.put("name", data.getStringExtra("name"));
        response.put("editName", data.getStringExtra("editName"));
        response.put("id", data.getStringExtra("id"));
        response.put("editId", data.getStringExtra("editId"));
        response.put("fullText", data.getStringExtra("fullText"));
    }
}
