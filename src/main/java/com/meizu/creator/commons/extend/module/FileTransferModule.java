/*
 * Exposes file upload and download to Weex script through OkHttpUtils, and reports the outcome as
 * JSON through the caller's callbacks. Each public transfer method checks its arguments first and
 * reports a numbered error code (10002 for the URL, 10003 for the path, 10004 for a missing file)
 * before any request is built. It then tags the request with a fresh UUID and returns that string,
 * which cancelTask later passes to OkHttpUtils to cancel the request. The anonymous callbacks send
 * the single final result through callback and send throttled progress reports through
 * progressCallback. isPrivateFile and isInsideDir keep transfers away from the app's private
 * storage.
 */
package com.meizu.creator.commons.extend.module;

import android.text.TextUtils;

import com.meizu.creator.commons.extend.module.base.BaseModule;
import com.meizu.creator.commons.extend.module.base.Response;
import com.meizu.creator.commons.utils.FileUtil;
import com.meizu.creator.commons.utils.okhttp.OkHttpUtils;
import com.meizu.creator.commons.utils.okhttp.builder.GetBuilder;
import com.meizu.creator.commons.utils.okhttp.builder.PostFormBuilder;
import com.meizu.creator.commons.utils.okhttp.callback.FileCallBack;
import com.meizu.creator.commons.utils.okhttp.callback.StringCallback;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.utils.WXLogUtils;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import okhttp3.Call;
import okhttp3.Request;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 文件上传、下载模块
 */
public class FileTransferModule extends BaseModule {

    /**
     * Log tag shared by every method here, including the download path.
     */
    private static final String TAG = "FileUploadModule";
    /**
     * Keys of the error JSON built by callFailListener.
     */
    private static final String PARAM_CODE = "statusCode";
    private static final String PARAM_MESSAGE = "message";
    /**
     * Keys of the progress JSON; uploads report the SEND pair, downloads the WRITE pair.
     */
    private static final String PARAM_PROGRESS = "progress";
    private static final String PARAM_TOTAL_BYTES_EXPECTED_TO_SEND = "totalBytesExpectedToSend";
    private static final String PARAM_TOTAL_BYTES_SENT = "totalBytesSent";
    private static final String PARAM_TOTAL_BYTES_EXPECTED_TO_WRITE = "totalBytesExpectedToWrite";
    private static final String PARAM_TOTAL_BYTES_WRITTEN = "totalBytesWritten";

    @Override
    public void dispose() {

    }

    /**
     * Runs off the UI thread, so the request is only queued and the UUID tag returns before any
     * callback fires; null is returned when validation fails.
     */
    @JSMethod(uiThread = false)
    public String uploadFile(String url, final String filePath, String fileKey, Map<String, String> headers
            , Map<String, String> params, final JSCallback callback, final JSCallback progressCallback) {
        String path = filePath;
        if (TextUtils.isEmpty(url)) {
            WXLogUtils.d(TAG, "url error!");
            callFailListener(callback, "url error!", 10002);
            return null;
        }

        if (TextUtils.isEmpty(path)) {
            WXLogUtils.d(TAG, "The file path is wrong!");
            callFailListener(callback, "The file path is wrong", 10003);
            return null;
        }
        if (path.startsWith("file://")) {
            path = path.replace("file://", "");
        }
        final File file = new File(path);
        if (!file.exists()) {
            WXLogUtils.d(TAG, "File does not exists!");
            callFailListener(callback, "File does not exists!", 10004);
            return null;
        }
        // Rejected with the same 10003 code as an empty path, so script cannot tell a private path
        // from a malformed one.
        if (isPrivateFile(file)) {
            WXLogUtils.d(TAG, "The file path is wrong!");
            callFailListener(callback, "The file path is wrong", 10003);
            return null;
        }

        final UUID uuid = UUID.randomUUID();
        String fileName = file.getName();
        // Form field name defaults to mFile when script omits fileKey.
        if (TextUtils.isEmpty(fileKey))
            fileKey = "mFile";

        PostFormBuilder builder = OkHttpUtils.post()
                .addFile(fileKey, fileName, file)
                .url(url)
                .params(params)
                .headers(headers)
                .tag(uuid.toString());

        builder.build().execute(new StringCallback() {
            // Time of the last progress report; it starts at 0, so the first update always passes
            // the throttle.
            long mTime;

            @Override
            public void onError(Call call, Exception e, int statusCode, int i) {
                // statusCode comes from the HTTP layer here, not from the 1000x validation codes.
                callFailListener(callback, e.getMessage(), statusCode);
                WXLogUtils.e(TAG, "onError id:" + i);
                WXLogUtils.e(TAG, "onError statusCode:" + statusCode);
                WXLogUtils.e(TAG, "onError message:" + e.getMessage());
            }

            @Override
            public void onResponse(String s, int i) {
                WXLogUtils.d(TAG, "onResponse:" + s);
                if (callback != null) {
                    // invoke, not invokeAndKeepAlive, so the final callback is delivered once.
                    callback.invoke(Response.getInstance().getSuccessResponse(s));
                }

            }

            @Override
            public void onBefore(Request request, int id) {
                super.onBefore(request, id);
                WXLogUtils.d(TAG, "onBefore id:" + id);
            }

            @Override
            public void onAfter(int id) {
                super.onAfter(id);
                WXLogUtils.d(TAG, "onAfter id:" + id);
            }

            @Override
            public void onProgressUpdate(float progress, long total, int id) {
                super.onProgressUpdate(progress, total, id);
                // Reports at most every 500 ms, but always lets the completed update (progress >=
                // 1) through so script sees 100%.
                if (System.currentTimeMillis() - mTime > 500 || progress >= 1) {
                    mTime = System.currentTimeMillis();
                    WXLogUtils.d(TAG, "total:" + total + "    inProgress:" + progress);
                    // Bytes sent are estimated from the fraction, e.g. total 2000 and progress
                    // 0.25 give 500.
                    long sent = (long) (total * progress);
                    JSONObject resultJson = new JSONObject();
                    try {
                        resultJson.put(PARAM_TOTAL_BYTES_EXPECTED_TO_SEND, total);
                        resultJson.put(PARAM_PROGRESS, progress);
                        resultJson.put(PARAM_TOTAL_BYTES_SENT, sent);
                        if (progressCallback != null) {
                            // invokeAndKeepAlive keeps the Weex callback usable for the later
                            // progress reports.
                            progressCallback.invokeAndKeepAlive(Response.getInstance().getSuccessResponse(resultJson));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        return uuid.toString();
    }

    /**
     * Same flow as uploadFile but sends several files under one form key; invalid entries are
     * skipped silently, and the call fails only when none survive.
     */
    @JSMethod(uiThread = false)
    public String multiFileUpload(String url, List<String> filePaths, String fileKey, Map<String, String> headers
            , Map<String, String> params, final JSCallback callback, final JSCallback progressCallback) {
        if (TextUtils.isEmpty(url)) {
            WXLogUtils.d(TAG, "url error!");
            callFailListener(callback, "url error!", 10002);
            return null;
        }

        if (filePaths.isEmpty()) {
            WXLogUtils.d(TAG, "The file path is wrong!");
            callFailListener(callback, "The file path is wrong", 10003);
            return null;
        }
        Map<String, File> files = new HashMap<>();
        // Files are keyed by name, so two paths ending in the same file name keep only the later
        // one.
        for (String filePath : filePaths) {
            if (TextUtils.isEmpty(filePath))
                continue;
            if (filePath.startsWith("file://")) {
                filePath = filePath.replace("file://", "");
            }
            File file = new File(filePath);
            // Missing files and files in private storage are dropped here instead of failing the
            // whole call.
            if (file.exists() && !isPrivateFile(file)) {
                files.put(file.getName(), file);
            }
        }
        if (files.isEmpty()) {
            WXLogUtils.d(TAG, "File does not exists!");
            callFailListener(callback, "File does not exists!", 10004);
            return null;
        }
        // The tag is created only after at least one file passed the checks, so a failed call
        // never returns a tag.
        UUID uuid = UUID.randomUUID();
        if (TextUtils.isEmpty(fileKey))
            fileKey = "mFile";

        PostFormBuilder builder = OkHttpUtils.post()
                .files(fileKey, files)
                .url(url)
                .params(params)
                .headers(headers)
                .tag(uuid.toString());

        builder.build().execute(new StringCallback() {
            long mTime;

            @Override
            public void onError(Call call, Exception e, int statusCode, int i) {
                callFailListener(callback, e.getMessage(), statusCode);
                WXLogUtils.e(TAG, "onError id:" + i);
                WXLogUtils.e(TAG, "onError statusCode:" + statusCode);
                WXLogUtils.e(TAG, "onError message:" + e.getMessage());
            }

            @Override
            public void onResponse(String s, int i) {
                WXLogUtils.d(TAG, "onResponse:" + s);
                if (callback != null) {
                    callback.invoke(Response.getInstance().getSuccessResponse(s));
                }

            }

            @Override
            public void onBefore(Request request, int id) {
                super.onBefore(request, id);
                WXLogUtils.d(TAG, "onBefore id:" + id);
            }

            @Override
            public void onAfter(int id) {
                super.onAfter(id);
                WXLogUtils.d(TAG, "onAfter id:" + id);
            }

            @Override
            public void onProgressUpdate(float progress, long total, int id) {
                super.onProgressUpdate(progress, total, id);
                // Same 500 ms throttle as in uploadFile; the last update always passes.
                if (System.currentTimeMillis() - mTime > 500 || progress >= 1) {
                    mTime = System.currentTimeMillis();
                    WXLogUtils.d(TAG, "total:" + total + "    inProgress:" + progress);
                    long sent = (long) (total * progress);
                    JSONObject resultJson = new JSONObject();
                    try {
                        resultJson.put(PARAM_TOTAL_BYTES_EXPECTED_TO_SEND, total);
                        resultJson.put(PARAM_PROGRESS, progress);
                        resultJson.put(PARAM_TOTAL_BYTES_SENT, sent);
                        if (progressCallback != null) {
                            progressCallback.invokeAndKeepAlive(Response.getInstance().getSuccessResponse(resultJson));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        return uuid.toString();
    }

    /**
     * Downloads url into dirPath/fileName via FileCallBack and returns the cancel tag, or null
     * after a validation error.
     */
    @JSMethod(uiThread = false)
    public String downloadFile(String url, Map<String, String> headers, String dirPath, String fileName, final JSCallback callback, final JSCallback progressCallback) {
        if (TextUtils.isEmpty(url)) {
            WXLogUtils.d(TAG, "url error!");
            callFailListener(callback, "url error!", 10002);
            return null;
        }

        // The target must resolve inside dirPath (so a fileName that climbs out of it is refused)
        // and must not fall in private storage; all failures share code 10003.
        if (TextUtils.isEmpty(dirPath) || TextUtils.isEmpty(fileName)
                || !isInsideDir(new File(dirPath), new File(dirPath, fileName)) || isPrivateFile(new File(dirPath, fileName))) {
            WXLogUtils.d(TAG, "The dir path is wrong!");
            callFailListener(callback, "The dir path is wrong", 10003);
            return null;
        }
        UUID uuid = UUID.randomUUID();


        GetBuilder builder = OkHttpUtils.get()
                .url(url)
                .headers(headers)
                .tag(uuid.toString());

        builder.build().execute(new FileCallBack(dirPath, fileName) {
            long mTime;

            @Override
            public void onError(Call call, Exception e, int statusCode, int i) {
                callFailListener(callback, e.getMessage(), statusCode);
                WXLogUtils.e(TAG, "onError id:" + i);
                WXLogUtils.e(TAG, "onError statusCode:" + statusCode);
                WXLogUtils.e(TAG, "onError message:" + e.getMessage());
            }

            @Override
            public void onResponse(File file, int i) {
                WXLogUtils.d(TAG, "onResponse:" + file);
                if (callback != null) {
                    // Reports a fixed success string, not the saved file's path.
                    callback.invoke(Response.getInstance().getSuccessResponse("successed"));
                }

            }

            @Override
            public void onProgressUpdate(float progress, long total, int id) {
                super.onProgressUpdate(progress, total, id);
                if (System.currentTimeMillis() - mTime > 500 || progress >= 1) {
                    mTime = System.currentTimeMillis();
                    WXLogUtils.d(TAG, "total:" + total + "    inProgress:" + progress);
                    // Estimated bytes written, e.g. total 1000 and progress 0.5 give 500.
                    long sent = (long) (total * progress);
                    JSONObject resultJson = new JSONObject();
                    try {
                        resultJson.put(PARAM_TOTAL_BYTES_EXPECTED_TO_WRITE, total);
                        resultJson.put(PARAM_TOTAL_BYTES_WRITTEN, sent);
                        resultJson.put(PARAM_PROGRESS, progress);
                        if (progressCallback != null) {
                            progressCallback.invokeAndKeepAlive(Response.getInstance().getSuccessResponse(resultJson));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        return uuid.toString();
    }

    /**
     * tag is the UUID string returned by one of the transfer methods.
     */
    @JSMethod(uiThread = false)
    public void cancelTask(String tag) {
        OkHttpUtils.getInstance().cancelTag(tag);
    }

    /**
     * A file counts as private when its canonical path lies under the app's data directory but not
     * under its cache directory. Without an instance or context nothing counts as private, and a
     * path that cannot be resolved counts as private so the caller refuses it.
     */
    private boolean isPrivateFile(File file) {
        if (mWXSDKInstance == null || mWXSDKInstance.getContext() == null) {
            return false;
        }
        try {
            android.content.Context context = mWXSDKInstance.getContext();
            String target = file.getCanonicalPath();
            // A trailing separator is appended so the prefix test matches whole directory names;
            // without it, a sibling directory whose name starts with the data directory's name
            // would match too.
            String dataDir = new File(context.getApplicationInfo().dataDir).getCanonicalPath() + File.separator;
            String cacheDir = context.getCacheDir().getCanonicalPath() + File.separator;
            // Example: with dataDir /data/data/app/, the path /data/data/app/cache/a.jpg is
            // allowed, but /data/data/app/files/a.db is private.
            return target.startsWith(dataDir) && !target.startsWith(cacheDir);
        } catch (IOException e) {
            return true;
        }
    }

    /**
     * An IOException from FileUtil counts as outside, so downloadFile refuses the target.
     */
    private boolean isInsideDir(File dir, File file) {
        try {
            return FileUtil.isInsideDir(dir, file);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Builds {statusCode, message} and sends it as an error response; a null callback makes the
     * failure silent.
     */
    private void callFailListener(JSCallback callback, String errorInfo, int statusCode) {
        if (callback != null) {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put(PARAM_CODE, statusCode);
                jsonObject.put(PARAM_MESSAGE, errorInfo);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            callback.invoke(Response.getInstance().getErrorResponse(jsonObject));
        }
    }
}
