/*
 * Singleton facade over the messenger helper. It lets callers check whether the installed picker
 * app supports remote OCR, and then drive binding, requests and callbacks. init must run first:
 * before it, and after destroy, the other instance methods do nothing because the helper is null.
 */
package meizu.picker.ocr;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.util.Log;

import java.util.ArrayList;

public class PickerOCRManager {

    /**
     * isPickerOCRSupport compares the installed version code against this minimum. 1002025 or
     * above passes, and 1002024 fails.
     */
    private static final int PICKER_VERSION_CODE_WITH_REMOTE_OCR = 1002025;
    private static final String PICKER_PACKAGE_NAME = "com.meizu.picker";

    private static final String TAG = "PickerOCRManager";

    private BaiduOCRMessengerHelper mBaiduOCRMessengerHelper;

    public static class Holder {
        /**
         * Created when Holder is first used, which the JVM does once and thread-safely through
         * class initialization.
         */
        private static PickerOCRManager sInstance = new PickerOCRManager();

        public static PickerOCRManager getInstance() {
            return sInstance;
        }
    }

    private PickerOCRManager() {
    }

    public static boolean isPickerOCRSupport(Context context) {
        int versionCode = getAppVersionCode(context, PICKER_PACKAGE_NAME);
        return versionCode >= PICKER_VERSION_CODE_WITH_REMOTE_OCR;
    }

    // 初始化
    public void init(Context context) {
        // Must be called before bindService. The helper keeps this Context for binding and
        // unbinding.
        mBaiduOCRMessengerHelper = new BaiduOCRMessengerHelper(context);
    }

    public void bindService() {
        if (mBaiduOCRMessengerHelper != null) {
            mBaiduOCRMessengerHelper.doBindService();
        }
    }

    public void unbindService() {
        if (mBaiduOCRMessengerHelper != null) {
            mBaiduOCRMessengerHelper.doUnbindService();
        }
    }

    public void recognizeByPath(String path, boolean needPosition) {
        if (mBaiduOCRMessengerHelper != null) {
            mBaiduOCRMessengerHelper.recognizeByPath(path, needPosition);
        }
    }

    public void recognizeByPathList(ArrayList<String> pathList, boolean needPosition) {
        if (mBaiduOCRMessengerHelper != null) {
            mBaiduOCRMessengerHelper.recognizeByPathList(pathList, needPosition);
        }
    }

    public void setRecognizedCallback(BaiduOCRMessengerHelper.RecognizedCallback recognizedCallback) {
        if (mBaiduOCRMessengerHelper != null) {
            mBaiduOCRMessengerHelper.setRecognizedCallback(recognizedCallback);
        }
    }

    // 销毁
    public void destroy() {
        // Unbinding first lets the helper send its unregister message while it still exists. The
        // helper is then dropped, so init must be called again before reuse.
        unbindService();
        setRecognizedCallback(null);
        mBaiduOCRMessengerHelper = null;
    }

    private static int getAppVersionCode(Context context, String packageName) {
        // getPackageInfo throws NameNotFoundException when the package is absent. The catch then
        // keeps -1, which always fails the version check.
        int versionCode = -1;
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(packageName, 0);
            if (info != null) {
                versionCode = info.versionCode;
            }
        } catch (Exception e) {
            Log.e(TAG, "", e);
        }
        return versionCode;
    }

}
