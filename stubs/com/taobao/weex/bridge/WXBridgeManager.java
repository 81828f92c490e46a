// Stand-in for Weex core (com.taobao.weex), a renderer with a JS engine that can't run here: the
// bridge between a page's script and native modules. callModuleMethod makes the call the script
// would make: module name, method name and JSON arguments, run on the instance's module object
// (arguments converted to the parameter types; a callback id where the method takes a JSCallback).
// What a callback is given goes back, as JSON values, through callback() to the instance's
// JSReceiver.
package com.taobao.weex.bridge;

import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.parser.ParserConfig;
import com.alibaba.fastjson.util.TypeUtils;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.WXSDKManager;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.common.WXModule;
import com.taobao.weex.utils.WXLogUtils;

import java.lang.reflect.Array;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Type;

public class WXBridgeManager {
    private static final String TAG = "WXBridgeManager";
    private static final WXBridgeManager sInstance = new WXBridgeManager();

    public static WXBridgeManager getInstance() {
        return sInstance;
    }

    /**
     * Calls a registered module's script-visible method. Returns what the method returns, as the
     * script sees it (JSON values); null for a UI-thread method called from another thread, which is
     * posted to the main thread.
     */
    public Object callModuleMethod(String instanceId, String moduleName, String methodName, JSONArray arguments) {
        final WXSDKInstance instance = WXSDKManager.getInstance().getSDKInstance(instanceId);
        if (instance == null) {
            throw new IllegalStateException("no instance " + instanceId);
        }
        final WXModule module = instance.getModule(moduleName);
        if (module == null) {
            throw new IllegalArgumentException("no module " + moduleName);
        }
        final Method method = findMethod(module.getClass(), methodName);
        if (method == null) {
            throw new IllegalArgumentException("no method " + moduleName + "." + methodName);
        }
        final Object[] args = convertArguments(instanceId, method, arguments == null ? new JSONArray() : arguments);
        if (isUiThread(method) && Looper.myLooper() != Looper.getMainLooper()) {
            instance.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    invoke(module, method, args);
                }
            });
            return null;
        }
        return invoke(module, method, args);
    }

    public void callback(String instanceId, String callbackId, Object data) {
        callback(instanceId, callbackId, data, false);
    }

    public void callback(String instanceId, String callbackId, Object data, boolean keepAlive) {
        WXSDKInstance instance = WXSDKManager.getInstance().getSDKInstance(instanceId);
        if (instance == null) {
            WXLogUtils.d(TAG, "callback for a gone instance " + instanceId);
            return;
        }
        instance.deliverCallback(callbackId, JSON.toJSON(data), keepAlive);
    }

    private static Method findMethod(Class<?> moduleClass, String name) {
        for (Method method : moduleClass.getMethods()) {
            if (method.getName().equals(name) && (method.isAnnotationPresent(JSMethod.class)
                    || method.isAnnotationPresent(com.taobao.weex.a.b.class))) {
                return method;
            }
        }
        return null;
    }

    private static boolean isUiThread(Method method) {
        JSMethod jsMethod = method.getAnnotation(JSMethod.class);
        if (jsMethod != null) {
            return jsMethod.uiThread();
        }
        return method.getAnnotation(com.taobao.weex.a.b.class).a();
    }

    private static Object[] convertArguments(String instanceId, Method method, JSONArray arguments) {
        Type[] types = method.getGenericParameterTypes();
        Object[] args = new Object[types.length];
        for (int i = 0; i < types.length; i++) {
            Object value = i < arguments.size() ? arguments.get(i) : null;
            if (types[i] == JSCallback.class) {
                args[i] = value == null ? null : new SimpleJSCallback(instanceId, String.valueOf(value));
            } else if (types[i] == String.class && value != null && !(value instanceof String)) {
                args[i] = value instanceof Number || value instanceof Boolean ? value.toString() : JSON.toJSONString(value);
            } else if (value == null && types[i] instanceof Class && ((Class<?>) types[i]).isPrimitive()) {
                args[i] = Array.get(Array.newInstance((Class<?>) types[i], 1), 0);
            } else {
                args[i] = TypeUtils.cast(value, types[i], ParserConfig.getGlobalInstance());
            }
        }
        return args;
    }

    private static Object invoke(WXModule module, Method method, Object[] args) {
        try {
            return JSON.toJSON(method.invoke(module, args));
        } catch (InvocationTargetException e) {
            Throwable cause = e.getCause();
            WXLogUtils.e(TAG, WXLogUtils.getStackTrace(cause));
            if (cause instanceof RuntimeException) {
                throw (RuntimeException) cause;
            }
            throw new IllegalStateException(cause);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * A script function handed to a module: a callback that is not kept alive reaches the script
     * once, later calls are dropped.
     */
    static class SimpleJSCallback implements JSCallback {
        private final String mInstanceId;
        private final String mCallbackId;
        private boolean mDone;

        SimpleJSCallback(String instanceId, String callbackId) {
            mInstanceId = instanceId;
            mCallbackId = callbackId;
        }

        @Override
        public void invoke(Object data) {
            synchronized (this) {
                if (mDone) {
                    return;
                }
                mDone = true;
            }
            getInstance().callback(mInstanceId, mCallbackId, data, false);
        }

        @Override
        public void invokeAndKeepAlive(Object data) {
            synchronized (this) {
                if (mDone) {
                    return;
                }
            }
            getInstance().callback(mInstanceId, mCallbackId, data, true);
        }
    }
}
