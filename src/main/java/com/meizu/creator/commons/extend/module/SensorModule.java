/*
 * Bridges three Android motion sensors (orientation, accelerometer, gyroscope) to Weex JavaScript
 * callers, either as one-shot reads or as continuous watches identified by a generated id. Each JS
 * method lazily looks up the sensor, registers this module as the single SensorEventListener for
 * it, and queues a small per-caller listener object keyed by a sensor type string. When Android
 * delivers an event, the module maps the hardware type back to that key and fans the event out:
 * one-shot listeners are called once and removed, and watch listeners are called on every event
 * until cleared. The sensor is unregistered when no watchers remain, and destroy drops every
 * registration and listener.
 */
package com.meizu.creator.commons.extend.module;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.text.TextUtils;
import android.util.Log;

import com.meizu.creator.commons.extend.module.base.Response;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.common.Destroyable;
import com.taobao.weex.common.WXModule;
import com.taobao.weex.utils.WXLogUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every public method is synchronized on the module because JS calls (not on the UI thread) and
 * sensor callbacks both read and change the two listener maps.
 */
public class SensorModule extends WXModule implements SensorEventListener, Destroyable {
    private static final String TAG = "SensorModule";
    /**
     * These three strings are the keys of both listener maps; onSensorChanged and
     * onAccuracyChanged derive them from Sensor.getType().
     */
    private static final String SENSOR_TYPE_ORIENTATION = "sensor_type_orientation";
    private static final String SENSOR_TYPE_ACCELEROMETER = "sensor_type_accelerometer";
    private static final String SENSOR_TYPE_GYROSCOPE = "sensor_type_gyroscope";

    /**
     * JSON keys of each payload sent to JS; watchId is present only for watch listeners.
     */
    protected static final String PARAM_X = "x";
    protected static final String PARAM_Y = "y";
    protected static final String PARAM_Z = "z";
    protected static final String PARAM_WATCHID = "watchId";
    private static final int EVENT_INTERVAL = 200;

    /**
     * Per-caller handler that turns a raw SensorEvent into a JSON reply for one JSCallback; the
     * module itself is the only listener Android sees.
     */
    interface WxSensorEventListener {
        void onSensorChanged(SensorEvent event);

        void onAccuracyChanged(Sensor sensor, int accuracy);
    }

    /**current orientation listener*/
    static class OrientationSensorEventListener implements WxSensorEventListener{
        private JSCallback mJSCallback;
        private String mWatchId;
        /**
         * A null or empty watchId marks a one-shot request; a non-empty one marks a watch and is
         * echoed back in every payload.
         */
        public OrientationSensorEventListener(String watchId,JSCallback callback){
            mWatchId = watchId;
            mJSCallback = callback;
        }
        @Override
        public void onSensorChanged(SensorEvent event) {
            JSONObject data = new JSONObject();
            try {
                if(!TextUtils.isEmpty(mWatchId)){
                    data.put(PARAM_WATCHID, mWatchId);
                }
                // The first three event values are stored as z, x, y in that order; for example
                // values {90, 10, -5} produce z=90, x=10, y=-5.
                data.put(PARAM_Z, event.values[0]);
                data.put(PARAM_X, event.values[1]);
                data.put(PARAM_Y, event.values[2]);
                WXLogUtils.d(TAG,"orientation result:" + data.toString());
                WXLogUtils.d(TAG,"orientation result  －－－》:"+Response.getInstance().getSuccessResponse(data));
                // Watches use invokeAndKeepAlive so the Weex callback stays usable for later
                // events; one-shot requests use invoke, which releases it after this call.
                if(!TextUtils.isEmpty(mWatchId)){
                    mJSCallback.invokeAndKeepAlive(Response.getInstance().getSuccessResponse(data));
                }else{
                    mJSCallback.invoke(Response.getInstance().getSuccessResponse(data));
                }
            } catch (JSONException e) {
                Log.e(TAG, "Fail to callback orientation event", e);
            }
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
            WXLogUtils.d(TAG,"Orientation onAccuracyChanged :" + accuracy);
        }
    }

    /**
     * Same flow as the orientation handler, but the values keep their natural order: values[0..2]
     * become x, y, z.
     */
    static class AccelerometerSensorEventListener implements WxSensorEventListener {
        private JSCallback mJSCallback;
        private String mWatchId;

        public AccelerometerSensorEventListener(String watchId, JSCallback callback) {
            mWatchId = watchId;
            mJSCallback = callback;
        }

        @Override
        public void onSensorChanged(SensorEvent event) {
            JSONObject data = new JSONObject();
            try {
                if(!TextUtils.isEmpty(mWatchId)){
                    data.put(PARAM_WATCHID, mWatchId);
                }
                data.put(PARAM_X, event.values[0]);
                data.put(PARAM_Y, event.values[1]);
                data.put(PARAM_Z, event.values[2]);
                WXLogUtils.d(TAG, "Accelerometer result:" + data.toString());
                if(!TextUtils.isEmpty(mWatchId)){
                    mJSCallback.invokeAndKeepAlive(Response.getInstance().getSuccessResponse(data));
                }else{
                    mJSCallback.invoke(Response.getInstance().getSuccessResponse(data));
                }
            } catch (JSONException e) {
                Log.e(TAG, "Fail to callback accelerometer event", e);
            }
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
            WXLogUtils.d(TAG,"Accelerometer onAccuracyChanged :" + accuracy);
        }
    }

    /**
     * Gyroscope handler, same structure as the accelerometer one: values[0..2] become x, y, z.
     */
    static class GyroscopeSensorEventListener implements WxSensorEventListener {
        private JSCallback mJSCallback;
        private String mWatchId;

        public GyroscopeSensorEventListener(String watchId, JSCallback callback) {
            mWatchId = watchId;
            mJSCallback = callback;
        }

        @Override
        public void onSensorChanged(SensorEvent event) {
            JSONObject data = new JSONObject();
            try {
                if(!TextUtils.isEmpty(mWatchId)){
                    data.put(PARAM_WATCHID, mWatchId);
                }
                data.put(PARAM_X, event.values[0]);
                data.put(PARAM_Y, event.values[1]);
                data.put(PARAM_Z, event.values[2]);
                WXLogUtils.d(TAG, "Gyroscope result:" + data.toString());
                if (!TextUtils.isEmpty(mWatchId)) {
                    mJSCallback.invokeAndKeepAlive(Response.getInstance().getSuccessResponse(data));
                } else {
                    mJSCallback.invoke(Response.getInstance().getSuccessResponse(data));
                }
            } catch (JSONException e) {
                Log.e(TAG, "Fail to callback gyroscope event", e);
            }
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
            WXLogUtils.d(TAG,"Gyroscope onAccuracyChanged :" + accuracy);
        }
    }

    /**
     * Created on first use by initSensor and kept across destroy, so later calls reuse the same
     * manager and sensor handles.
     */
    private SensorManager mSensorManager;
    /**
     * Each sensor stays null until initSensor looks it up, and stays null if the device reports no
     * default sensor of that type.
     */
    private Sensor mOrientationSensor;
    private Sensor mAccelerometerSensor;
    private Sensor mGyroscopeSensor;
    /**
     * One-shot requests per sensor type; onSensorChanged empties the list as it delivers the first
     * event.
     */
    private Map<String, List<WxSensorEventListener>> mListeners = new HashMap<>();
    /**
     * Active watches per sensor type, keyed by the watchId returned to JS; entries live until
     * cleared or destroyed.
     */
    private Map<String, Map<String, WxSensorEventListener>> mWatchListeners = new HashMap<>();

    /**
     * Fills in only the manager and the one sensor named by type, and only if not already cached.
     * With no Weex instance it does nothing, so callers see a null sensor and skip their work.
     */
    private void initSensor(String type) {
        if (null == mWXSDKInstance) {
            return;
        }
        if (mSensorManager == null) {
            mSensorManager = (SensorManager) mWXSDKInstance.getContext().getSystemService(Context.SENSOR_SERVICE);
        }
        if (type.equals(SENSOR_TYPE_ORIENTATION) && mOrientationSensor == null) {
            // getDefaultSensor returns null when the hardware is absent; that null is what the
            // get/watch methods test.
            mOrientationSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION);
        } else if (type.equals(SENSOR_TYPE_ACCELEROMETER) && mAccelerometerSensor == null) {
            mAccelerometerSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        } else if (type.equals(SENSOR_TYPE_GYROSCOPE) && mGyroscopeSensor == null) {
            mGyroscopeSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE);
        }
    }

    /**
     * 获取当前方向信息
     */
    @JSMethod(uiThread = false)
    public synchronized void getCurrentOrientation(JSCallback callback) {
        // If the sensor cannot be obtained, nothing is queued and the callback is never invoked.
        initSensor(SENSOR_TYPE_ORIENTATION);
        if (null != mOrientationSensor) {
            // Unregistering before registering leaves exactly one registration of this module for
            // the sensor, however many callers ask. The rate is SENSOR_DELAY_GAME.
            mSensorManager.unregisterListener(this, mOrientationSensor);
            mSensorManager.registerListener(this, mOrientationSensor, SensorManager.SENSOR_DELAY_GAME);
            List<WxSensorEventListener> list = mListeners.get(SENSOR_TYPE_ORIENTATION);
            if (list == null) {
                list = new ArrayList<>();
                mListeners.put(SENSOR_TYPE_ORIENTATION, list);
            }
            // Queued with no watchId, so onSensorChanged calls it once, removes it, and the
            // callback is released after that first reply.
            OrientationSensorEventListener listener = new OrientationSensorEventListener(null,callback);
            list.add(listener);
        }
    }

    /**
     * 监听方向变化
     */
    @JSMethod(uiThread = false)
    public synchronized String watchCurrentOrientation(JSCallback callback) {
        initSensor(SENSOR_TYPE_ORIENTATION);
        // Stays null and is returned as-is when the sensor is unavailable, so JS gets no id to
        // clear later.
        String watchId = null;
        if (null != mOrientationSensor) {
            mSensorManager.unregisterListener(this, mOrientationSensor);
            mSensorManager.registerListener(this, mOrientationSensor, SensorManager.SENSOR_DELAY_GAME);
            Map<String, WxSensorEventListener> list = mWatchListeners.get(SENSOR_TYPE_ORIENTATION);
            if (list == null) {
                list = new HashMap<>();
                mWatchListeners.put(SENSOR_TYPE_ORIENTATION, list);
            }
            // A random UUID makes each watch key unique; the same callback passed twice produces
            // two independent watches.
            watchId = UUID.randomUUID().toString();
            OrientationSensorEventListener listener = new OrientationSensorEventListener(watchId,callback);
            list.put(watchId,listener);
        }
        return watchId;
    }

    @JSMethod(uiThread = false)
    public synchronized void clearWatchOrientation(String watchId) {
        WXLogUtils.d(TAG, "clearWatchOrientation :" + watchId);
        // An unknown or null watchId removes nothing from the HashMap, but the empty-map check
        // below still runs.
        Map<String, WxSensorEventListener> list = mWatchListeners.get(SENSOR_TYPE_ORIENTATION);
        if (null != list) {
            list.remove(watchId);
            // The sensor is released only when the last orientation watch is gone.
            if (mSensorManager != null && mOrientationSensor != null && list.isEmpty()) {
                mSensorManager.unregisterListener(this, mOrientationSensor);
            }
        }
    }

    /**
     * 获取当前加速度数据
     */
    @JSMethod(uiThread = false)
    public synchronized void getCurrentAccelerometer(JSCallback callback) {
        // Same flow as getCurrentOrientation, applied to the accelerometer and its own one-shot
        // list.
        initSensor(SENSOR_TYPE_ACCELEROMETER);
        if (null != mAccelerometerSensor) {
            mSensorManager.unregisterListener(this, mAccelerometerSensor);
            mSensorManager.registerListener(this, mAccelerometerSensor, SensorManager.SENSOR_DELAY_GAME);
            List<WxSensorEventListener> list = mListeners.get(SENSOR_TYPE_ACCELEROMETER);
            if (list == null) {
                list = new ArrayList<>();
                mListeners.put(SENSOR_TYPE_ACCELEROMETER, list);
            }
            AccelerometerSensorEventListener listener = new AccelerometerSensorEventListener(null,callback);
            list.add(listener);
        }
    }

    /**
     * 监听Watch加速度变化
     */
    @JSMethod(uiThread = false)
    public synchronized String watchCurrentAccelerometer(JSCallback callback) {
        // Same flow as watchCurrentOrientation; the returned id is the key that
        // clearWatchAccelerometer expects.
        String watchId = null;
        initSensor(SENSOR_TYPE_ACCELEROMETER);
        if (null != mAccelerometerSensor) {
            mSensorManager.unregisterListener(this, mAccelerometerSensor);
            mSensorManager.registerListener(this, mAccelerometerSensor, SensorManager.SENSOR_DELAY_GAME);
            Map<String, WxSensorEventListener> list = mWatchListeners.get(SENSOR_TYPE_ACCELEROMETER);
            if (list == null) {
                list = new HashMap<>();
                mWatchListeners.put(SENSOR_TYPE_ACCELEROMETER, list);
            }
            watchId = UUID.randomUUID().toString();
            AccelerometerSensorEventListener listener = new AccelerometerSensorEventListener(watchId,callback);
            list.put(watchId,listener);
        }
        return watchId;
    }

    @JSMethod(uiThread = false)
    public synchronized void clearWatchAccelerometer(String watchId) {
        WXLogUtils.d(TAG, "clearWatchAccelerometer :" + watchId);
        // Removes one accelerometer watch and unregisters the sensor once no watches of this type
        // remain.
        Map<String, WxSensorEventListener> list = mWatchListeners.get(SENSOR_TYPE_ACCELEROMETER);
        if (null != list) {
            list.remove(watchId);
            if (mSensorManager != null && mAccelerometerSensor != null && list.isEmpty()) {
                mSensorManager.unregisterListener(this, mAccelerometerSensor);
            }
        }
    }

    /**
     * 获取当前陀螺仪数据
     */
    @JSMethod(uiThread = false)
    public synchronized void getCurrentGyroscope(JSCallback callback) {
        // Same one-shot flow as the other getCurrent methods, applied to the gyroscope.
        initSensor(SENSOR_TYPE_GYROSCOPE);
        if (null != mGyroscopeSensor) {
            mSensorManager.unregisterListener(this, mGyroscopeSensor);
            mSensorManager.registerListener(this, mGyroscopeSensor, SensorManager.SENSOR_DELAY_GAME);
            List<WxSensorEventListener> list = mListeners.get(SENSOR_TYPE_GYROSCOPE);
            if (list == null) {
                list = new ArrayList<>();
                mListeners.put(SENSOR_TYPE_GYROSCOPE, list);
            }
            GyroscopeSensorEventListener listener = new GyroscopeSensorEventListener(null,callback);
            list.add(listener);
        }
    }

    /**
     * 监听Watch陀螺仪数据变化
     */
    @JSMethod(uiThread = false)
    public synchronized String watchCurrentGyroscope(JSCallback callback) {
        // Returns null when the device has no gyroscope; otherwise a fresh UUID keyed into the
        // gyroscope watch map.
        String watchId = null;
        initSensor(SENSOR_TYPE_GYROSCOPE);
        if (null != mGyroscopeSensor) {
            mSensorManager.unregisterListener(this, mGyroscopeSensor);
            mSensorManager.registerListener(this, mGyroscopeSensor, SensorManager.SENSOR_DELAY_GAME);
            Map<String, WxSensorEventListener> list = mWatchListeners.get(SENSOR_TYPE_GYROSCOPE);
            if (list == null) {
                list = new HashMap<>();
                mWatchListeners.put(SENSOR_TYPE_GYROSCOPE, list);
            }
            watchId = UUID.randomUUID().toString();
            GyroscopeSensorEventListener listener = new GyroscopeSensorEventListener(watchId,callback);
            list.put(watchId,listener);
        }
        return watchId;
    }

    @JSMethod(uiThread = false)
    public synchronized void clearWatchGyroscope(String watchId) {
        WXLogUtils.d(TAG, "clearWatchGyroscope :" + watchId);
        // Mirrors clearWatchAccelerometer for gyroscope watches.
        Map<String, WxSensorEventListener> list = mWatchListeners.get(SENSOR_TYPE_GYROSCOPE);
        if (null != list) {
            list.remove(watchId);
            if (mSensorManager != null && mGyroscopeSensor != null && list.isEmpty()) {
                mSensorManager.unregisterListener(this, mGyroscopeSensor);
            }
        }
    }

    /**
     * 停止所有监听
     */
    @Override
    public synchronized void destroy() {
        // Each sensor is unregistered only if it was looked up earlier; a module that never used a
        // sensor has nothing to release.
        WXLogUtils.d(TAG, "destroy");
        if (mSensorManager != null) {
            if (mOrientationSensor != null) {
                mSensorManager.unregisterListener(this, mOrientationSensor);
            }
            if (mAccelerometerSensor != null) {
                mSensorManager.unregisterListener(this, mAccelerometerSensor);
            }
            if (mGyroscopeSensor != null) {
                mSensorManager.unregisterListener(this, mGyroscopeSensor);
            }
        }
        // Pending one-shot callbacks are dropped without a reply, and every watch id becomes
        // unknown.
        mListeners.clear();
        mWatchListeners.clear();
    }

    @Override
    public synchronized void onSensorChanged(SensorEvent event) {
        // The empty string means the event comes from a sensor type this module does not route;
        // such events are ignored.
        String type = "";
        switch (event.sensor.getType()) {
            case Sensor.TYPE_ORIENTATION:
                type = SENSOR_TYPE_ORIENTATION;
                break;
            case Sensor.TYPE_ACCELEROMETER:
                type = SENSOR_TYPE_ACCELEROMETER;
                break;
            case Sensor.TYPE_GYROSCOPE:
                type = SENSOR_TYPE_GYROSCOPE;
                break;
            default:
        }
        if (!TextUtils.isEmpty(type)) {
            //deal with observer,just notify once
            List<WxSensorEventListener> observers = mListeners.get(type);
            if(null != observers && !observers.isEmpty()){
                WXLogUtils.d(TAG,String.format("before dispatch mObservers.size=%d",observers.size()));
                // Each one-shot listener is called and then removed through the iterator, so it
                // receives exactly one event. For example, two getCurrentGyroscope calls get the
                // same first event, and the list ends empty.
                for(Iterator<WxSensorEventListener> iter = observers.iterator() ;iter.hasNext();){
                    WxSensorEventListener listener = iter.next();
                    listener.onSensorChanged(event);
                    iter.remove();
                }
                WXLogUtils.d(TAG,String.format("after dispatch mObservers.size=%d",observers.size()));
            }

            //deal with watch event
            Map<String, WxSensorEventListener> waters = mWatchListeners.get(type);
            // With no watchers the sensor is released right after the one-shot replies go out, so
            // a getCurrent registration lasts only until the first event. A later getCurrent call
            // registers the sensor again.
            if ((null == waters || waters.isEmpty()) && mSensorManager != null) {
                mSensorManager.unregisterListener(this, event.sensor);
            }
            if (null != waters && !waters.isEmpty()) {
                WXLogUtils.d(TAG,String.format("before dispatch  mWaiters.size=%d",waters.keySet().size()));
                // Watchers are not removed here; each gets every event until its watch is cleared
                // or the module is destroyed.
                for (WxSensorEventListener listener : waters.values()) {
                    listener.onSensorChanged(event);
                }
                WXLogUtils.d(TAG,String.format("after dispatch  mWaiters.size=%d",waters.keySet().size()));
            }
        }
    }

    @Override
    public synchronized void onAccuracyChanged(Sensor sensor, int accuracy) {
        // Uses the same type mapping as onSensorChanged, but only forwards the accuracy to the
        // listeners.
        String type = "";
        switch (sensor.getType()) {
            case Sensor.TYPE_ORIENTATION:
                type = SENSOR_TYPE_ORIENTATION;
                break;
            case Sensor.TYPE_ACCELEROMETER:
                type = SENSOR_TYPE_ACCELEROMETER;
                break;
            case Sensor.TYPE_GYROSCOPE:
                type = SENSOR_TYPE_GYROSCOPE;
                break;
            default:
        }
        if (!TextUtils.isEmpty(type)) {
            // Unlike onSensorChanged, one-shot listeners are not removed here, and the sensor
            // registration is left unchanged.
            List<WxSensorEventListener> observers = mListeners.get(type);
            if(null != observers){
                WXLogUtils.d(TAG,String.format("before dispatch mObservers.size=%d",observers.size()));
                for(WxSensorEventListener listener : observers){
                    listener.onAccuracyChanged(sensor,accuracy);
                }
                WXLogUtils.d(TAG,String.format("after dispatch mObservers.size=%d",observers.size()));
            }
            // Accuracy changes reach watchers too; the handlers only log the value, so JS never
            // sees it.
            Map<String, WxSensorEventListener> waters = mWatchListeners.get(type);
            if (null != waters) {
                WXLogUtils.d(TAG,String.format("before dispatch  mWaiters.size=%d",waters.keySet().size()));
                for (WxSensorEventListener listener : waters.values()) {
                    listener.onAccuracyChanged(sensor,accuracy);
                }
                WXLogUtils.d(TAG,String.format("after dispatch  mWaiters.size=%d",waters.keySet().size()));
            }
        }
    }
}
