/*
 * Exposes small helpers to Weex JavaScript: MD5 hashing, archive extraction, a file-existence
 * check, the default locale's language and status bar tinting. Most methods return their value
 * straight to the script. unzipFile reports through its callback instead. Only setStatusBarColor
 * runs on the UI thread.
 */
package com.meizu.creator.commons.extend.module;

import android.app.Activity;
import android.graphics.Color;
import android.util.Log;

import com.meizu.creator.commons.extend.module.base.Response;
import com.meizu.creator.commons.utils.BarUtil.StatusbarUtils;
import com.meizu.creator.commons.utils.FileUtil;
import com.meizu.creator.commons.utils.ZipUtils;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.common.WXModule;
import com.taobao.weex.utils.MD5Util;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;

public class UtilsModule extends WXModule {
    private final static String TAG = "UtilsModule";

    @JSMethod(uiThread = false)
    public String md5(String source) {
        return MD5Util.getMD5String(source);
    }

    @JSMethod(uiThread = false)
    public void unzipFile(String fileName, String unzipPath, JSCallback callback) {
        // Collects the absolute path of each extracted file. When ZipUtils returns null the array
        // stays empty, and the script still gets a success response.
        JSONArray cahce = new JSONArray();
        try {
            List<File> fileslist = ZipUtils.unzipFile(fileName, unzipPath);
            if (fileslist != null) {
                for (int i = 0; i < fileslist.size(); i++) {
                    cahce.put(fileslist.get(i).getAbsoluteFile());
                }
            }
            callback.invoke(Response.getInstance().getSuccessResponse(cahce));
        } catch (IOException e) {
            Log.e(TAG, " unzipFile error!");
            e.printStackTrace();
            // An IOException is reported through the same callback as an error response rather
            // than thrown to the script.
            callback.invoke(Response.getInstance().getErrorResponse("unzipFile error!"));
        }

    }

    @JSMethod(uiThread = false)
    public boolean isFileExit(String srcPath) {
        return FileUtil.isFileExistByPath(srcPath);
    }

    @JSMethod(uiThread = false)
    public String getLanguage() {
        return Locale.getDefault().getLanguage();
    }

    @JSMethod(uiThread = true)
    public void setStatusBarColor(String color, float alpha) {
        // Tinting needs an Activity window, so in any other context the call does nothing.
        if (mWXSDKInstance.getContext() instanceof Activity) {
            // Color.parseColor throws IllegalArgumentException on an unrecognised string, and
            // nothing here catches it. Alpha is scaled to 0 to 255 and truncated, e.g. 0.5 becomes
            // 127.
            int nColor = Color.parseColor(color);
            StatusbarUtils.setColor((Activity) mWXSDKInstance.getContext(), nColor, (int) (alpha * 255));
        }
    }
}
