/*
 * Lets Weex script start Android activities, services and broadcasts and check what can handle an
 * intent. Some methods build the Intent here from a URI, a component name, extras or flags. Others
 * pass a URI string to IntentUtils and return its boolean result. startActivityForResult stores
 * the script callback in callbackMap under its request code. onActivityResult sends that callback
 * the result once and then removes it, and onActivityDestroy clears any callbacks still waiting.
 */
package com.meizu.creator.commons.extend.module;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.meizu.creator.commons.utils.Reflector;
import com.meizu.creator.commons.utils.intent.IntentConverter;
import com.meizu.creator.commons.utils.intent.IntentUtils;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.common.WXModule;

import java.io.File;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class IntentModule extends WXModule {

    private static final String KEY_REQUEST_CODE = "requestCode";
    private static final String KEY_RESULT_CODE = "resultCode";
    private static final String KEY_INTENT_URI = "intentUri";
    private static final String KEY_DATA = "data";



    /**
     * options is JSON that may hold component {packageName, className} and newTask; any failure,
     * including unparsable JSON or no matching activity, is caught and only printed.
     */
    @JSMethod
    public void openViewIntent(@Nullable String uriStr, @Nullable String options) {
        try {
            Uri uri = Uri.parse(uriStr);
            Intent intent = new Intent();
            if (!TextUtils.isEmpty(options)) {
                JSONObject json = JSON.parseObject(options);

                JSONObject component = json.getJSONObject("component");
                if (component != null) {
                    String packageName = component.getString("packageName");
                    String className = component.getString("className");
                    intent.setClassName(packageName, className);
                }
                // containsKey guards getBoolean so that a missing newTask key is simply skipped.
                if (json.containsKey("newTask") && json.getBoolean("newTask")) {
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }
            }
            intent.setAction(Intent.ACTION_VIEW);
            intent.setData(uri);
            mWXSDKInstance.getContext().startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Extras are copied only for String, Boolean, Integer, Float, Double and Long values; other
     * value types are skipped without notice.
     */
    @JSMethod
    public void openActivityByPkg(String packageName, String className, Map<String,Object> params, @Nullable String action, @Nullable boolean newTask, JSCallback callback) {
        try {
            Intent intent = new Intent();
            if (!TextUtils.isEmpty(packageName) && !TextUtils.isEmpty(className)) {
                ComponentName comp = new ComponentName(packageName, className);
                intent.setComponent(comp);
            }

            if (params != null && !params.isEmpty())
                for (String key : params.keySet()) {
                    if (params.get(key) instanceof String)
                        intent.putExtra(key, (String)params.get(key));
                    else if (params.get(key) instanceof Boolean)
                        intent.putExtra(key, ((Boolean)params.get(key)).booleanValue());
                    else if (params.get(key) instanceof Integer)
                        intent.putExtra(key, ((Integer)params.get(key)).intValue());
                    else if (params.get(key) instanceof Float)
                        intent.putExtra(key, ((Float)params.get(key)).floatValue());
                    else if (params.get(key) instanceof Double)
                        intent.putExtra(key, ((Double)params.get(key)).doubleValue());
                    else if (params.get(key) instanceof Long)
                        intent.putExtra(key, (Long)params.get(key));
            }
            if (!TextUtils.isEmpty(action)) {
                intent.setAction(action);
            }
            if (newTask) {
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            mWXSDKInstance.getContext().startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            // The callback hears only about failures, and always with the same message whatever
            // exception was thrown.
            if (callback != null) {
                JSONObject result = new JSONObject();
                result.put("result", "error");
                result.put("data", "android.content.ActivityNotFoundException.");
                callback.invoke(result);
            }
        }
    }

    @JSMethod
    public void startAction(@Nullable String action, @Nullable String uri) {
        // The activity search failing is caught; other exceptions from startActivity propagate to
        // the bridge.
        Intent intent = new Intent(action);
        if (!TextUtils.isEmpty(uri)) {
            intent.setData(Uri.parse(uri));
        }
        try {
            mWXSDKInstance.getContext().startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Replies true when at least one activity matches an ACTION_VIEW intent for the URI with
     * MATCH_DEFAULT_ONLY, e.g. a scheme some installed app registers.
     */
    @JSMethod
    public void isVaildScheme(@Nullable String scheme, @Nullable JSCallback callback) {
        if (TextUtils.isEmpty(scheme)) {
            callback.invoke(false);
            return;
        }

        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(scheme));

        PackageManager pm = mWXSDKInstance.getContext().getPackageManager();
        List<ResolveInfo> resolveInfo = pm.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);

        callback.invoke(resolveInfo.size() > 0);
    }

    @JSMethod
    public void showInstallView(String filePath) {
        if (TextUtils.isEmpty(filePath)) {
            return;
        }

        Intent intent = new Intent(Intent.ACTION_VIEW);

        // Uses a plain file Uri with the APK MIME type so the package installer can handle the
        // view intent.
        intent.setDataAndType(Uri.fromFile(new File(filePath)), "application/vnd.android.package-archive");
        try
        {
            // The reflective setForceMode call comes before startActivity in the same try, so if
            // it throws, the install view is not opened.
            Reflector.invokeMethod(intent, true, "setForceMode", boolean.class);

            mWXSDKInstance.getContext().startActivity(intent);
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }


    /**
     * Pending result callbacks keyed by request code; a second registration with the same code
     * replaces the first.
     */
    private ConcurrentHashMap<Integer, JSCallback> callbackMap = new ConcurrentHashMap<>();

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request codes registered through startActivityForResult get a reply; other results
        // are ignored.
        JSCallback callback = callbackMap.get(requestCode);
        if (callback != null) {
            JSONObject result = new JSONObject();
            result.put(KEY_REQUEST_CODE, requestCode);
            result.put(KEY_RESULT_CODE, resultCode);
            // The returned Intent is converted to a string by IntentConverter so script receives
            // it as text.
            String uriString = IntentConverter.intent2String(data);
            result.put(KEY_INTENT_URI, uriString);

            callback.invoke(result);
            // Removed after one reply, since each request code answers once.
            callbackMap.remove(requestCode);
        }
    }

    /**
     * Drops pending callbacks so none outlives the activity that would have delivered its result.
     */
    @Override
    public void onActivityDestroy() {
        callbackMap.clear();
    }

    /**
     * Only works when the instance context is an Activity; empty data sends a null Intent,
     * otherwise the text is passed as the data extra.
     */
    @JSMethod
    public void setResult(int resultCode, String data) {
        if (mWXSDKInstance.getContext() instanceof Activity) {
            Intent intent = null;
            if (!TextUtils.isEmpty(data)) {
                intent = new Intent();
                intent.putExtra(KEY_DATA, data);
            }
            ((Activity)mWXSDKInstance.getContext()).setResult(resultCode, intent);
        }
    }

    @JSMethod
    public boolean startActivity(String uri) {
        return IntentUtils.startActivity(mWXSDKInstance.getContext(), uri);
    }

    /**
     * The callback is stored before launching so onActivityResult can find it, and removed again
     * if the launch fails. A non-Activity context returns false without storing it.
     */
    @JSMethod
    public boolean startActivityForResult(String uri, int requestCode, JSCallback callback) {
        boolean result = false;
        if (mWXSDKInstance.getContext() instanceof Activity) {
            callbackMap.put(requestCode, callback);
            result = IntentUtils.startActivityForResult((Activity)mWXSDKInstance.getContext(), uri, requestCode);
            if (!result) {
                callbackMap.remove(requestCode);
            }
        }
        return result;
    }

    @JSMethod
    public boolean startService(String uri) {
        return IntentUtils.startService(mWXSDKInstance.getContext(), uri);
    }

    @JSMethod
    public boolean sendBroadcast(String uri) {
        return IntentUtils.sendBroadcast(mWXSDKInstance.getContext(), uri);
    }

    @JSMethod
    public boolean sendLocalBroadcast(String uri) {
        return IntentUtils.sendLocalBroadcast(mWXSDKInstance.getContext(), uri);
    }
}
