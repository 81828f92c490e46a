/*
 * Shared keys, paths and codes: result JSON keys, storage paths, intent extra names for launching
 * a mini app, weex file names, mini-app info keys and permission codes.
 */
package com.meizu.creator.commons.utils;

public class Constants {

    public static final String ERROR = "error";
    public static final String RESULT = "result";
    /**
     * The value is spelled "sucess", so any matching string must use that exact spelling.
     */
    public static final String SUCCESS = "sucess";
    public static final String DATA = "data";
    /**
     * Fixed absolute paths with a trailing slash, so file names are appended directly.
     */
    public static final String CACHE_FILE = "/sdcard/.Meizucreator/";
    public static final String MEDIA_FILE = "/sdcard/MzMedia/";
    /**
     * CheckUpdate passes this name to DiskCacheManager.
     */
    public static final String CACHE_FILE_NAME = "creator";

    public static final String INTENT_FROM = "from";
    public static final String INTENT_APPID = "appid";
    public static final String INTENT_LAUNCHERINFO = "launcher_info";
    public static final String INTENT_LAUNCHER_TYPE = "launcher_type";
    public static final String INTENT_MINIAPP_PARAMS = "app_mini_params";
    public static final String INTENT_MINIAPP_ROUTER = "app_mini_router";
    public static final String INTENT_MINIAPP_PKGNAME = "app_mini_pkg_name";
    public static final String TEMP_MINIAPP_BITMAPBYTES = "app_mini_bitmapbytes";
    public static final String TEMP_MINIAPP_DATA = "app_mini_data";

    public static final String DB_PWD = "YOUR_DB_PASSWORD";

    //weex加载所需参数
    public static final String WEEX_MANIFEST = "manifest.js";
    public static final String WEEX_TPL_KEY = "_wx_tpl";
    public static final String WEEX_APP_VERSION = "version";
    public static final String WEEX_INDEX_PAGE = "app.creator.js";



    /**
     * 小程序信息
     */
    public interface PARAMS_APPINFO {
        String FILES = "files";
        String ICON = "icon";
        String NAME = "appName";
        String PERMISSION = "permission";
        String TITLE = "title";
        String VERSIONCODE = "versionCode";
        String VERSIONNAME = "versionName";
    }

    /**
     * 权限限制
     */
    public interface PERMISSIONS {
        /**
         * Each capability has its own code from 1 to 5.
         */
        int CAMERA=1;//摄像头能力
        int LOCATION=2;//定位能力
        int SENSOR=3;//传感器
        int BLUETOOTH=4;//蓝牙能力
        int PAY=5;//支付能力
    }

}
