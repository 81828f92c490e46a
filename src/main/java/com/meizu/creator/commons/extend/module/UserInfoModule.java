/*
 * Weex module exposing to JavaScript calls that read the user's login state, token and profile,
 * each running off the UI thread. Login calls build a fresh account object per call and listen
 * through an anonymous c. Token and profile calls go through ModelDataManager with a
 * ModelCallback. Every outcome becomes a Response success or error payload passed to the
 * JSCallback. It is delivered only while getActivity() is non-null and a callback was supplied;
 * otherwise the result is silently dropped.
 */
package com.meizu.creator.commons.extend.module;

import android.content.Intent;
import android.support.annotation.Nullable;

import com.meizu.account.a.c;
import com.meizu.creator.commons.extend.model.ModelCallback;
import com.meizu.creator.commons.extend.model.ModelData;
import com.meizu.creator.commons.extend.model.ModelDataManager;
import com.meizu.creator.commons.extend.module.base.BaseModule;
import com.meizu.creator.commons.extend.module.base.Response;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;

public class UserInfoModule extends BaseModule {
    /**
     * Request code used when the account flow's Intent is started, so an activity result carrying
     * this code can be told apart from others.
     */
    static final int ACTIVITY_REQUEST_CODE_AUTH = 100001;
    private static final String RESULT = "result";
    private static final String DATA = "data";
    private static final String SUCCESS = "success";
    private static final String UNLOGIN = "unlogin";
    private static final String ERROR = "error";

    /**
     * The account object gets "basic" and a first argument of true, the only difference from
     * getLoginCacheState, which passes false.
     */
    @JSMethod(uiThread = false)
    public void getLoginState(@Nullable final JSCallback callback) {
        final com.meizu.account.a.b mzAuthenticator = new com.meizu.account.a.b(mWXSDKInstance.getUIContext(), "basic");
        // Both outcomes check for a live activity and a non-null callback first; a() is called on
        // the same object only after the callback has been invoked, so a missing callback also
        // skips it.
        mzAuthenticator.a(true, true, null, new c() {
            @Override
            public void onError(int errorCode, String message, String moreInfo) {
                if (getActivity() != null && callback != null) {
                    callback.invoke(Response.getInstance().getErrorResponse(message));
                    mzAuthenticator.a();
                }
            }

            @Override
            public void onSuccess(String userID, String sign) {
                if (getActivity() != null && callback != null) {
                    // On success the payload is the userID; sign is not forwarded to JavaScript.
                    callback.invoke(Response.getInstance().getSuccessResponse(userID));
                    mzAuthenticator.a();
                }
            }

            @Override
            public void onHandleIntent(Intent intent) {
                getActivity().startActivityForResult(intent, ACTIVITY_REQUEST_CODE_AUTH);
            }
        });
    }

    /**
     * Same handling as getLoginState, with false as the first argument to a(...).
     */
    @JSMethod(uiThread = false)
    public void getLoginCacheState(@Nullable final JSCallback callback) {
        final com.meizu.account.a.b mzAuthenticator = new com.meizu.account.a.b(mWXSDKInstance.getUIContext(), "basic");
        mzAuthenticator.a(false, true, null, new c() {

            @Override
            public void onError(int errorCode, String message, String moreInfo) {
                if (getActivity() != null && callback != null) {
                    callback.invoke(Response.getInstance().getErrorResponse(message));
                    mzAuthenticator.a();
                }
            }

            @Override
            public void onSuccess(String userID, String sign) {
                if (getActivity() != null && callback != null) {
                    callback.invoke(Response.getInstance().getSuccessResponse(userID));
                    mzAuthenticator.a();
                }
            }

            @Override
            public void onHandleIntent(Intent intent) {
                getActivity().startActivityForResult(intent, ACTIVITY_REQUEST_CODE_AUTH);
            }
        });
    }

    /**
     * Requests the token with true, while getUserCacheToken passes false; the callback handling is
     * identical.
     */
    @JSMethod(uiThread = false)
    public void getUserToken(@Nullable final JSCallback callback) {
        ModelDataManager.getInstance(getActivity()).getUserToken(true, new ModelCallback() {
            @Override
            public void onFinish(ModelData data) {
                // A result of 0 forwards data.data as success; any other value, such as 1, reaches
                // neither branch, so JavaScript gets no callback at all.
                if (data.result == 0 && getActivity() != null) {
                    if (callback != null) callback.invoke(Response.getInstance().getSuccessResponse(data.data));
                }
            }

            @Override
            public void onError(int errorCode, String errorImformation) {
                // The callback null check sits inside the activity check, so a null callback is
                // never touched.
                if (getActivity() != null) {
                    if (callback != null) callback.invoke(Response.getInstance().getErrorResponse(errorImformation));
                }
            }
        });
    }

    /**
     * Cache-flag variant of getUserToken, passing false to getUserToken.
     */
    @JSMethod(uiThread = false)
    public void getUserCacheToken(@Nullable final JSCallback callback) {
        ModelDataManager.getInstance(getActivity()).getUserToken(false, new ModelCallback() {
            @Override
            public void onFinish(ModelData data) {
                if (data.result == 0 && getActivity() != null) {
                    if (callback != null) callback.invoke(Response.getInstance().getSuccessResponse(data.data));
                }
            }

            @Override
            public void onError(int errorCode, String errorImformation) {
                if (getActivity() != null) {
                    if (callback != null) callback.invoke(Response.getInstance().getErrorResponse(errorImformation));
                }
            }
        });
    }

    /**
     * userID is passed through unchanged, null included, and the answer is handled exactly as for
     * the token calls.
     */
    @JSMethod(uiThread = false)
    public void getUserInfo(@Nullable String userID, @Nullable final JSCallback callback) {
        ModelDataManager.getInstance(getActivity()).getUserInfo(userID, new ModelCallback() {
            @Override
            public void onFinish(ModelData data) {
                if (data.result == 0 && getActivity() != null) {
                    if (callback != null) callback.invoke(Response.getInstance().getSuccessResponse(data.data));
                }
            }

            @Override
            public void onError(int errorCode, String errorImformation) {
                if (getActivity() != null) {
                    if (callback != null) callback.invoke(Response.getInstance().getErrorResponse(errorImformation));
                }
            }
        });
    }

    /**
     * The module keeps no per-call state in fields, so there is nothing to release here.
     */
    @Override
    public void dispose() {

    }
}
