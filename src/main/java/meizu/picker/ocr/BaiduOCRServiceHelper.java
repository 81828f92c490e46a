/*
 * Calls a remote OCR service synchronously over an AIDL interface. Each recognize method first
 * refuses the main thread. getService then binds on demand and blocks for up to two seconds until
 * onServiceConnected stores the interface and wakes it through notifyLock on mLock. The shared
 * mService is set by the connection and cleared by disconnect, binder death and release, so a
 * later call binds again. When no service is obtained, callers get an empty default result rather
 * than an exception.
 */
package meizu.picker.ocr;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import meizu.picker.ocr.service.IOCRRemoteService;

/**
 * BaiduOCRServiceHelper 帮助类
 */
public class BaiduOCRServiceHelper {

    /**
     * Registered on the service binder so that a dead service process clears mService, and the
     * next getService call binds again.
     */
    class OCRServiceDeathRecipient implements IBinder.DeathRecipient {
        @Override
        public void binderDied() {
            Log.d(TAG, "remote service dead");
            mService = null;
        }
    }

    private static final String TAG = "BaiduOCRServiceHelper";
    private static final String ACTION_OCR_SERVICE = "com.meizu.picker.action.service.REMOTE_OCR";
    private Context mContext;
    private IOCRRemoteService mService;
    private final Object mLock = new Object();
    private OCRServiceDeathRecipient mOCRServiceDeathRecipient;

    private ServiceConnection mConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            mService = IOCRRemoteService.Stub.asInterface(service);
            try {
                mService.asBinder().linkToDeath(mOCRServiceDeathRecipient, 0);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
            Log.d(TAG, "get baidu ocr service");
            notifyLock();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            Log.d(TAG, "baidu ocr service disconnected");
            mService = null;
        }
    };

    public BaiduOCRServiceHelper(Context context) {
        mContext = context;
        mOCRServiceDeathRecipient = new OCRServiceDeathRecipient();
    }

    /**
     * 该方法需要在子线程运行
     */
    public List<OCRResult> recognizeByPathList(List<String> paths, boolean needPosition) {

        // onServiceConnected is delivered on the main thread. Waiting there would block the very
        // callback that ends the wait, so the call is refused.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            throw new RuntimeException("can not exec in mainThread");
        }
        // This stays an empty list if binding fails or the remote call throws. Otherwise the list
        // the service returned is handed back as is.
        List<OCRResult> result = new ArrayList<OCRResult>();
        IOCRRemoteService service = getService();
        if (mContext != null && service != null) {
            try {
                result = service.recognizeByPathList(paths, needPosition);
            } catch (RemoteException e) {
                Log.e(TAG, "", e);
            }
        } else {
            Log.e(TAG, "bind ocr service fail");
        }
        return result;
    }

    /**
     * 该方法需要在子线程运行
     */
    public OCRResult recognizeByPath(String path, boolean needPosition) {

        if (Looper.myLooper() == Looper.getMainLooper()) {
            throw new RuntimeException("can not exec in mainThread");
        }
        // An empty OCRResult with all fields null is returned when binding fails or the remote
        // call throws.
        OCRResult result = new OCRResult();
        IOCRRemoteService service = getService();
        if (mContext != null && service != null) {
            try {
                result = service.recognizeByPath(path, needPosition);
            } catch (RemoteException e) {
                Log.e(TAG, "", e);
            }
        } else {
            Log.e(TAG, "bind ocr service fail");
        }
        return result;
    }

    /**
     * 需要释放服务
     */
    public void release() {
        if (mContext != null) {
            Log.d(TAG, "destroy baidu ocr service manager");
            if (mService != null) {
                try {
                    Log.i(TAG, "unbind baidu ocr service service");
                    // The service is unbound before the death link is removed. If either step
                    // throws, the catch skips clearing mService, but mContext is still cleared
                    // below, so later recognize calls no longer try to bind.
                    mContext.unbindService(mConnection);
                    mService.asBinder().unlinkToDeath(mOCRServiceDeathRecipient, 0);
                    mService = null;
                } catch (Exception e) {
                    Log.e(TAG, "unbind baidu ocr service exception!");
                    e.printStackTrace();
                }
            }
            mContext = null;
        }
    }

    /**
     * 该方法需要在子线程运行;获取服务
     */
    private IOCRRemoteService getService() {
        // Binds only when no interface is cached and release has not run.
        if (mService == null && mContext != null) {
            try {
                Intent it = new Intent(ACTION_OCR_SERVICE);
                it.setPackage("com.meizu.picker");
                boolean result = mContext.bindService(it, mConnection, Context.BIND_AUTO_CREATE);
                if (result) {
                    synchronized (mLock) {
                        try {
                            // Waits at most 2000 ms. After a timeout or an interrupt, mService may
                            // still be null, and the caller falls back to its default result.
                            mLock.wait(1000 * 2);
                        } catch (InterruptedException e) {
                            Log.e(TAG, "InterruptedException");
                        }
                    }
                }
            } catch (Exception e) {
                Log.e(TAG, "bind baidu ocr service exception!");
                e.printStackTrace();
            }
        }
        return mService;
    }

    private void notifyLock() {
        synchronized (mLock) {
            mLock.notifyAll();
        }
    }
}
