/*
 * Talks to an OCR service in another package through a pair of Messengers. Requests carrying image
 * paths go out to the service, and results come back asynchronously to a Handler that passes them
 * to a RecognizedCallback. The order is doBindService, then onServiceConnected, which registers
 * this client's reply Messenger and sends an init message. Recognize calls made before that return
 * silently because mService is still null. mService, mBound and mContext are shared between the
 * public methods and the connection callbacks, and doUnbindService ends the helper's useful life
 * by clearing mContext.
 */
package meizu.picker.ocr;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.Process;
import android.os.RemoteException;
import android.util.Log;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class BaiduOCRMessengerHelper {
    private static final String TAG = "MessengerHelper";
    /**
     * The action and the package together make an explicit Intent, so the bind can only reach a
     * service in that package.
     */
    private static final String ACTION_OCR_SERVICE = "com.meizu.picker.action.service.MESSENGER_OCR";
    private static final String PACKAGE_PICKER = "com.meizu.picker";
    private static final String KEY_PATH = "key_path";
    private static final String KEY_OCR_RESULT = "key_ocr_result";
    private static final String KEY_PATH_LIST = "key_path_list";
    private static final String KEY_OCR_RESULT_LIST = "key_ocr_result_list";
    private static final String KEY_NEED_POSITION = "key_need_position";

    /**
     * These message codes must match the ones the service understands. Replies reuse
     * MSG_RECOGNIZE_PATH and MSG_RECOGNIZE_PATH_LIST as their what values, which is how
     * handleMessage tells a single result from a list.
     */
    private static final int MSG_REGISTER_CLIENT = 1;
    private static final int MSG_UNREGISTER_CLIENT = 2;
    private static final int MSG_RECOGNIZE_INIT = 3;
    private static final int MSG_RECOGNIZE_PATH = 4;
    private static final int MSG_RECOGNIZE_PATH_LIST = 5;

    private Context mContext;
    private boolean mBound;
    /**
     * client的处理service的类
     */
    private Messenger mService = null;

    /**
     * client的处理返回的service发过来数据
     */
    private Messenger mMessenger;
    private RecognizedCallback mRecognizedCallback;

    public BaiduOCRMessengerHelper(Context context) {
        super();
        mContext = context;
        // The no-argument Handler constructor binds to the Looper of the current thread. The
        // helper therefore has to be built on a thread that has a Looper, and callbacks run on
        // that same thread.
        mMessenger = new Messenger(new OCRRecognizedHandler(this));
    }

    /**
     * Holds the helper only through a WeakReference, so a pending reply cannot keep a discarded
     * helper alive. Once the helper is collected, incoming messages are ignored.
     */
    static class OCRRecognizedHandler extends Handler {

        private WeakReference<BaiduOCRMessengerHelper> reference;

        OCRRecognizedHandler(BaiduOCRMessengerHelper baiduOCRMessengerHelper) {
            super();
            reference = new WeakReference<>(baiduOCRMessengerHelper);
        }

        @Override
        public void handleMessage(Message msg) {

            if (reference != null && reference.get() != null) {
                Log.d(TAG, "msg : " + msg);
                switch (msg.what) {
                    case MSG_RECOGNIZE_PATH: {
                        if (reference.get().mRecognizedCallback != null) {
                            Bundle data = msg.getData();
                            // Without the app's class loader the Bundle could not rebuild
                            // OCRResult and its nested LineResult and WordResult objects.
                            data.setClassLoader(this.getClass().getClassLoader());
                            OCRResult result = data.getParcelable(KEY_OCR_RESULT);
                            reference.get().mRecognizedCallback.onRecognizedResult(result);
                        }
                    }
                    break;
                    case MSG_RECOGNIZE_PATH_LIST: {
                        if (reference.get().mRecognizedCallback != null) {
                            Bundle data = msg.getData();
                            data.setClassLoader(this.getClass().getClassLoader());
                            // getParcelableArrayList returns null when the reply has no such key,
                            // and that null is passed to the callback unchanged.
                            ArrayList<OCRResult> result = data.getParcelableArrayList(KEY_OCR_RESULT_LIST);
                            reference.get().mRecognizedCallback.onRecognizedResultList(result);
                        }
                    }
                    break;
                    // Any other code goes to the base Handler, which does nothing with it.
                    default:
                        super.handleMessage(msg);
                }
            }
        }
    }

    public void doBindService() {
        Intent it = new Intent(ACTION_OCR_SERVICE);
        it.setPackage(PACKAGE_PICKER);
        // mBound is set as soon as the bind request is made. mService stays null until
        // onServiceConnected runs later on the main thread, so requests sent in between are
        // dropped.
        mContext.bindService(it, mConnection, Context.BIND_AUTO_CREATE);
        mBound = true;
        Log.i(TAG, "Binding.");
    }

    public void doUnbindService() {
        if (mBound) {
            // If we have received the service, and hence registered
            // with it, then now is the time to unregister.
            if (mService != null && mContext != null) {
                try {
                    Message msg = Message.obtain(null, MSG_UNREGISTER_CLIENT);
                    // Unregister is sent before unbinding so the service can drop this client's
                    // replyTo; if send throws, the binding is still released below.
                    msg.sendingUid = Process.myUid();
                    mService.send(msg);

                } catch (RemoteException e) {
                    Log.e(TAG, "", e);
                }
                mService = null;
            }
            if (mContext != null) {
                // Clearing mContext after unbinding means this instance cannot bind again, so a
                // new helper is needed to reconnect.
                mContext.unbindService(mConnection);
            }
            mContext = null;
            mBound = false;
            Log.i(TAG, "Unbinding.");
        }
    }

    public void recognizeByPath(String path, boolean needPosition) {
        // A request is dropped without notice until the connection exists, and no callback fires
        // for it.
        if (!mBound || mService == null) {
            return;
        }
        // arg1 and arg2 are unused and set to 0. The path and the position flag travel in the
        // Bundle.
        Message msg = Message.obtain(null, MSG_RECOGNIZE_PATH, 0, 0);
        Bundle bundle = new Bundle();
        bundle.putString(KEY_PATH, path);
        bundle.putBoolean(KEY_NEED_POSITION, needPosition);
        msg.setData(bundle);

        try {
            mService.send(msg);
        } catch (RemoteException e) {
            Log.e(TAG, "", e);
        }
    }

    public void recognizeByPathList(ArrayList<String> pathList, boolean needPosition) {
        if (!mBound || mService == null) {
            return;
        }
        // The whole list goes in one message, and the service answers with one
        // MSG_RECOGNIZE_PATH_LIST reply holding a list of results.
        Message msg = Message.obtain(null, MSG_RECOGNIZE_PATH_LIST, 0, 0);
        Bundle bundle = new Bundle();
        bundle.putStringArrayList(KEY_PATH_LIST, pathList);
        bundle.putBoolean(KEY_NEED_POSITION, needPosition);
        msg.setData(bundle);
        try {
            mService.send(msg);
        } catch (RemoteException e) {
            Log.e(TAG, "", e);
        }
    }

    public void setRecognizedCallback(RecognizedCallback recognizedCallback) {
        mRecognizedCallback = recognizedCallback;
    }

    public interface RecognizedCallback {
        void onRecognizedResult(OCRResult result);

        void onRecognizedResultList(ArrayList<OCRResult> list);
    }

    /**
     * 初始化Service和客户端的关联操作，
     */
    private ServiceConnection mConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            // Wrapping the binder lets this side send Messages. The register message carries
            // replyTo so the service knows where to send results, and the init message follows it.
            // Both sends share one try, so if the register fails the init is skipped too.
            mService = new Messenger(service);
            Log.d(TAG, "baidu ocr messenger bound");
            try {
                Message msg = Message.obtain(null, MSG_REGISTER_CLIENT);
                msg.replyTo = mMessenger;
                mService.send(msg);
                Message initMessage = Message.obtain(null, MSG_RECOGNIZE_INIT, 0, 0);
                mService.send(initMessage);
            } catch (RemoteException e) {
                Log.e(TAG, "", e);
            }
            mBound = true;
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            Log.i(TAG, "baidu ocr messenger disconnected");
            // Only mService is cleared here, and mBound stays true. Recognize calls are dropped
            // until the system reconnects and onServiceConnected runs again.
            mService = null;
        }
    };

}
