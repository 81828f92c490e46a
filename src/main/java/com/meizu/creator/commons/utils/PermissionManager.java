/*
 * Tracks two kinds of permission state. The first is an in-memory map of boolean flags by key,
 * filled from a JSON array and updated one key at a time. Keys that were never set count as
 * granted. The second is a consent flow for a given app URI. It builds a list of permission
 * labels, shows a non-cancelable dialog unless consent was already saved in SharedPreferences
 * under the MD5 of the URI host, and reports the outcome through DialogCallBack. The entry point
 * is showEnterPermissionTip, which goes to showDefualtPermission or to hasPermission, and then to
 * showDialog.
 */
package com.meizu.creator.commons.utils;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.meizu.creator.commons.R;
import com.meizu.logging.LogUtil;
import com.taobao.weex.utils.MD5Util;

import flyme.support.v7.app.AlertDialog;

import java.util.HashMap;

public class PermissionManager {
    private static PermissionManager INSTANCE;
    /**
     * Holds Boolean flags per key. Entries persist until they are overwritten and are never
     * cleared.
     */
    private HashMap<String, Object> permissions = new HashMap<>();
    private final static String TAG = "PermissionManager";

    /**
     * onPositive means the app may proceed, either through saved or newly given consent or because
     * no permission applies. onNegative means the user rejected the dialog.
     */
    public interface DialogCallBack {
        public void onPositive();

        public void onNegative();
    }

    /**
     * Double-checked lazy creation. INSTANCE is not volatile.
     */
    public static PermissionManager getInstance() {
        if (INSTANCE == null) {
            synchronized (PermissionManager.class) {
                if (INSTANCE == null) {
                    INSTANCE = new PermissionManager();
                }
            }
        }
        return INSTANCE;
    }

    /**
     * 根据key去hashmap里面找对应的flag
     *
     * @param key
     * @return 如果有存在，则第二个参数有效，如果不存在，默认有权限
     */
    public boolean checkPermissions(String key) {
        // A key that was never set defaults to true, so only keys explicitly stored as false deny
        // access.
        if (permissions != null && permissions.containsKey(key)) {
            return (boolean) permissions.get(key);
        }
        return true;
    }

    /**
     * 通过jsonarray数据初始化权限hashmap
     *
     * @param data
     */
    public void setPermissions(String data) {
        // Expects an array like [{"key":"Location","permission":false}]. Entries with an empty key
        // are skipped, a later duplicate key overwrites an earlier one, and keys missing from data
        // keep their old values.
        if (!TextUtils.isEmpty(data) && permissions != null) {
            JSONArray jsonArray = JSONArray.parseArray(data);
            int size = jsonArray.size();
            JSONObject jsonObject;
            for (int i = 0; i < size; i++) {
                jsonObject = jsonArray.getJSONObject(i);
                String key = jsonObject.getString("key");
                if (!TextUtils.isEmpty(key)) {
                    permissions.put(key, jsonObject.getBoolean("permission"));
                }
            }
        }
    }

    /**
     * 根据key去更新对应的flag
     *
     * @param key
     * @param flag
     */
    public void updatePermissionByKey(String key, boolean flag) {
        if (TextUtils.isEmpty(key) || permissions == null) {
            return;
        }
        permissions.put(key, flag);
    }

    /**
     * @param context
     * @param pkg_cls
     */
    public static void removePermissionCache(Context context, String pkg_cls) {
        // Stores false under pkg_cls itself as the preference key.
        SharedPreferencesUtil.setParam(context.getApplicationContext(), pkg_cls, false);
    }

    /**
     * 根据pkg_cls显示权限提示框
     *
     * @param context
     * @param data
     * @param pkg_cls appkey
     */
    public static void showEnterPermissionTip(final Context context, String pkg_cls, String appName, String data, final DialogCallBack onCallBack) {
        if (TextUtils.isEmpty(pkg_cls)) {
            return;
        }
        Uri uri = Uri.parse(pkg_cls);
        boolean isfeedbackpkg = pkg_cls.equals("creator://com.meizu.feedback.sdk") || pkg_cls.equals("creator://com.meizu.feedback.sdkv2");
        boolean isjdpkg = pkg_cls.equals("creator://com.meizu.assistant.jd.expressage") || pkg_cls.equals("creator://com.meizu.assistant.jd.expressagev2");
        if (isfeedbackpkg || isjdpkg) {
            // Returns without a callback when resources are unavailable.
            if (context.getResources() == null) {
                return;
            }
            showDefualtPermission(context, isfeedbackpkg, "Creator", MD5Util.getMD5String(uri.getHost()), onCallBack);
        } else {
            if (!TextUtils.isEmpty(data)) {
                hasPermission(context, appName, MD5Util.getMD5String(uri.getHost()), data, onCallBack);
            } else {
                if (onCallBack != null) {
                    onCallBack.onPositive();
                }
            }
        }
    }

    /**
     * 显示反馈跟精灵需要的权限
     *
     * @param context
     * @param isLocation
     * @param appName
     * @param appId
     */
    public static void showDefualtPermission(final Context context, boolean isLocation, String appName, String appId, final DialogCallBack onCallBack) {
        Resources resources = context.getResources();
        if (resources == null) {
            return;
        }

        JSONArray jsonArray = new JSONArray();
        JSONObject netObj = new JSONObject();
        netObj.put("key", "Internet");
        netObj.put("value", resources.getString(R.string.permission_net));
        JSONObject locObj = new JSONObject();
        locObj.put("key", "Location");
        locObj.put("value", resources.getString(R.string.permission_location));

        jsonArray.add(netObj);
        if (isLocation) {
            jsonArray.add(locObj);
        }

        hasPermission(context, appName, appId, jsonArray.toJSONString(), onCallBack);
    }


    /**
     * Reads the "value" of each array element and joins non-empty values with a full-width comma.
     * For example, labels "Network" and "Location" become "Network，Location", which is formatted
     * into the dialog message. An empty array, or consent already saved as true under appId, calls
     * onPositive immediately without a dialog.
     */
    public static void hasPermission(final Context context, String appName, final String appId, String jsonData, final DialogCallBack onCallBack) {
        LogUtil.info(TAG, "appid " + appId + " data " + jsonData);

        //得到需要的权限信息
        JSONArray jsonArray = JSONArray.parseArray(jsonData);
        String permissionStr = "";
        String permission;
        int size = jsonArray.size();

        //如果需要的依赖权限为0，则回调,直接返回
        if (size == 0) {
            if (onCallBack != null) {
                onCallBack.onPositive();
            }
            return;
        }

        if (size > 0) {
            for (int i = 0; i < size; i++) {
                permission = jsonArray.getJSONObject(i).getString("value");
                if (!TextUtils.isEmpty(permission)) {
                    // The separator is skipped only after the last element, so the string doesn't
                    // end with a comma.
                    if (i == size - 1) {
                        permissionStr += permission;
                    } else {
                        permissionStr += permission + "，";
                    }
                }
            }
        }

        boolean isEnable = (boolean) SharedPreferencesUtil.getParam(context.getApplicationContext(), appId, false);
        LogUtil.info(TAG, "isEnable " + isEnable + " title " + permissionStr);
        if (!isEnable) {
            showDialog(context, appId, appName, context.getString(R.string.alert_dialog_permission_title, permissionStr), onCallBack);
        } else {
            if (onCallBack != null) {
                onCallBack.onPositive();
            }
        }
    }

    /**
     * setCancelable(false) means the dialog can only close through one of the two buttons, so
     * exactly one callback method fires.
     */
    private static void showDialog(final Context context, final String key, String title, String msg, final DialogCallBack onCallBack) {
        new AlertDialog.Builder(context).setTitle(title)
                .setMessage(msg)
                .setCancelable(false)
                .setPositiveButton(R.string.alert_dialog_accept, new DialogInterface.OnClickListener() {
                    @TargetApi(Build.VERSION_CODES.M)
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Consent is saved before onPositive, so the next hasPermission call for
                        // this key proceeds without a dialog.
                        SharedPreferencesUtil.setParam(context.getApplicationContext(), key, true);
                        if (onCallBack != null) {
                            onCallBack.onPositive();
                        }
                    }
                }).setNegativeButton(R.string.alert_dialog_reject, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Rejection saves nothing, so the dialog appears again on the next request.
                if (onCallBack != null) {
                    onCallBack.onNegative();
                }
            }
        }).show();
    }
}
