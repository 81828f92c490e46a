/*
 * Drives a launcher welcome screen: it gets a packaged app's zip bundle from a disk cache or by
 * download, reads the bundle's manifest and entry page, and hands them to NavigatorActivity. init
 * parses the JSON launch data and takes the cache key from the URL host. It then runs checkUpdate
 * to purge a bundle flagged as stale, and either shows a permission prompt, whose confirmation
 * resumes the flow, or goes straight to checkCache. On a cache hit the bundle is parsed at once,
 * while getAppInfo runs only to compare the server md5 and set an update flag for the next launch;
 * on a miss getAppInfo downloads the bundle, which is cached, unpacked and parsed. parseData
 * reports progress to mView, inherited from the contract presenter, and toDirectActivity and
 * startActivity open the next screen and finish this one.
 */
package com.meizu.creator.commons.extend.module.navigator.laucher;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.meizu.creator.commons.R;
import com.meizu.creator.commons.extend.data.DataManager;
import com.meizu.creator.commons.extend.data.JsParams;
import com.meizu.creator.commons.extend.model.ModelCallback;
import com.meizu.creator.commons.extend.model.ModelData;
import com.meizu.creator.commons.extend.model.ModelDataManager;
import com.meizu.creator.commons.extend.module.navigator.NavigatorActivity;
import com.meizu.creator.commons.utils.FileUtil;
import com.meizu.creator.commons.utils.PermissionManager;
import com.meizu.creator.commons.utils.SharedPreferencesUtil;
import com.meizu.creator.commons.utils.Utils;
import com.meizu.creator.commons.utils.ZipUtils;
import com.meizu.creator.commons.utils.cache.DiskCacheManager;
import com.meizu.creator.commons.utils.cache.Util;
import com.meizu.logging.LogUtil;
import com.taobao.weex.utils.MD5Util;

import flyme.support.v7.app.AlertDialog;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipInputStream;

public class LauncherWelComePresenter extends LauncherWelComeContract.Presenter{

    private Activity mContext;
    public static final String TAG = "LauncherWelComePresenter";

    /**
     * Minimum time in milliseconds the welcome screen stays up for app type 1; toDirectActivity
     * overwrites it with the remaining delay, so its value changes after the first launch.
     */
    private int LOADING_TIME = 1500; // delay 延迟时间

    /**
     * Created only in toDirectActivity for app type 1; destroy clears its pending posts so a
     * delayed launch does not fire after this screen is torn down.
     */
    private Handler mHanlder = null;
    /**
     * When true, the cache is skipped, downloaded bundles are not stored and getAppInfo is called
     * directly; init sets it to false.
     */
    private boolean isDebug; // 是否本地调试
    /**
     * Host of the launch URL, used as the cache key, as the update-flag suffix and as the MD5 seed
     * for the unpacked images directory and the permission cache.
     */
    private String mKey; // 包名
    /**
     * Combined with mKey, this names a per-app boolean preference that getAppInfo sets when the
     * server md5 differs and that checkUpdate consumes and clears on the next init.
     */
    private static final String IS_UPDATE = "is_update_";// 是否更新包的flag
    public static final int TYPE_PARSEDATA_UPDATE = 10;
    public static final int TYPE_PARSEDATA_SHOW_ICON = 11;
    public static final int TYPE_PARSEDATA_SUCCESS = 12;
    /**
     * Assigned in init only after the key check; checkUpdate and downloadMpk dereference it, so
     * they must run after that point.
     */
    private DiskCacheManager mDiskCacheManager; // 缓存mpk
    private JsParams mJsParams; // 解析json参数
    private int mAppType; // 启动类型: 1 代表直接启动的app，需要加载icon
    private boolean isCache; // 是否存在缓存js
    /**
     * Set in init after the key check; both the minimum loading delay and the fade-transition
     * decision are measured from it.
     */
    private long enterTime;

    @Override
    public void init(Activity context, String data, int mAppType) {
        this.mContext = context;
        // With empty data, mJsParams stays unset and nothing else runs, so the screen stays idle.
        if (TextUtils.isEmpty(data)) {
            return;
        }
        mJsParams = JSON.parseObject(data, JsParams.class);
        // The URL is rewritten before the host is taken, so for the two special URLs the key also
        // changes; a host ending in "sdk" becomes one ending in "sdkv2".
        mJsParams.setUrl(getUrl(mJsParams.getUrl()));
        this.mAppType = mAppType;
        mKey = Uri.parse(mJsParams.getUrl()).getHost();

        isDebug = false;
        // An empty host makes isKeyVaild show error -20 and stop here, before the cache manager
        // exists.
        if (!isKeyVaild()) return;
        mDiskCacheManager = DiskCacheManager.getInstance(context.getApplicationContext(), "creator");
        enterTime = System.currentTimeMillis();
        // checkUpdate runs before any cache read so a flagged bundle is deleted first; both
        // branches then continue the same way.
        if (!checkUpdate()) {
            // A false result means no prompt was needed, so the flow continues here; on true the
            // prompt's callbacks own the continuation.
            if(!showPermissionsDialog()){
                if (!isDebug) {
                    checkCache();
                } else {
                    LogUtil.info(TAG, "不存在cache");
                    getAppInfo("", false);
                }
            }
        }else {
            if(!showPermissionsDialog()){
                if (!isDebug) {
                    checkCache();
                } else {
                    LogUtil.info(TAG, "不存在cache");
                    getAppInfo("", false);
                }
            }
        }
    }

    /**
     * Returns true both when it shows the prompt and when a precondition fails (no context, no
     * resources, empty URL), so in either case the caller does not continue.
     */
    private boolean showPermissionsDialog(){
        if(mContext == null) return  true;
        if(mContext.getResources()==null) return true;
        // Holds the full launch URL, not a bare package name.
        String pkgname = mJsParams.getUrl();
        if(TextUtils.isEmpty(pkgname)) return  true;
        // A prompt is shown only when the launch data carried appinfo; onPositive resumes exactly
        // the path init would have taken.
        if(mJsParams.getAppinfo()!=null) {
            PermissionManager.showEnterPermissionTip(mContext, mJsParams.getUrl(), "Creator", mJsParams.getAppinfo().getPermissions(), new PermissionManager.DialogCallBack() {
                @Override
                public void onPositive() {
                    if (!isDebug) {
                        checkCache();
                    } else {
                        LogUtil.info(TAG, "不存在cache");
                        getAppInfo("", false);
                    }
                }

                @Override
                public void onNegative() {
                    if (mView != null)
                        mView.onFinish();
                }
            });
            return true;
        }
        return  false;
    }

    /**
     * 检查是否应该更新
     * @return true 要更新 false 不用更新
     */
    public boolean checkUpdate() {
        LogUtil.info(TAG, "isUpdate ");
        // 这个表示需要更新
        boolean isUpdate = (boolean) SharedPreferencesUtil.getParam(mContext, LauncherWelComePresenter.IS_UPDATE + mKey, false);
        // The flag is cleared before purging so the purge happens once per flag. The stored
        // manifest, the cached bundle, the unpacked images under images/<MD5 of mKey> and the
        // permission-tip cache for the same MD5 are then dropped.
        if (isUpdate) {
            LogUtil.info(TAG, "清除对应的cache ");
            SharedPreferencesUtil.setParam(mContext, LauncherWelComePresenter.IS_UPDATE + mKey, false);
            DataManager.getInstance().setMainiFest("");
            mDiskCacheManager.removeCacheByKey(mKey);
            // 删除图片的缓存
            FileUtil.deleteDirWihtFile(DiskCacheManager.getCacheFile(mContext ,
                    "images" + File.separator + MD5Util.getMD5String(mKey)));
            // 把权限提示缓存信息清除
            PermissionManager.removePermissionCache(mContext, MD5Util.getMD5String(mKey));
            return true;
        }
        return false;
    }


    public String getUrl(String url){
        // Only exact matches are rewritten; any path or query string leaves the URL unchanged,
        // e.g. a feedback URL plus "?version=2" gets no suffix.
        if(TextUtils.equals(url,"creator://com.meizu.feedback.sdk") || TextUtils.equals(url, "creator://com.meizu.assistant.jd.expressage")){
            return url+"v2";
        }
        return  url;
    }
    // 判断key是否为空，如果为空 显示错误页
    public boolean isKeyVaild(){
        if (TextUtils.isEmpty(mKey)) {
            // -20 is the same code this presenter passes to showErrorView for each local failure.
            mView.showErrorView(-20);
            return false;
        }
        return true;
    }

    /**
     * key 如果存在就读取，否则就请求数据
     * (网络走下面两步 1.先检查版本更新策略 2.然后下载对应mpk)
     */
    public void checkCache() {
        // 查看有无缓存
        ModelDataManager.getInstance(mContext.getApplicationContext()).getCacheByKey(
                mKey,
                new ModelCallback() {
                    @Override
                    public void onFinish(ModelData data) {
                        // Only a result of 0 is acted on here; other result codes make no view
                        // update in this callback.
                        if (data.result == 0) {
                            byte[] zipByte = (byte[]) data.data;
                            if (zipByte != null && zipByte.length > 0) {
                                LogUtil.info(TAG, "存在cache " + (System.currentTimeMillis() - enterTime));
                                isCache = true;
                                // The token is the MD5 of the cached bytes as stored, taken before
                                // any decoding.
                                String token = Utils.getFileMD5(new ByteArrayInputStream(zipByte));
                                // A cached body starting with the zip signature "PK" was stored
                                // uncompressed and is used as is.
                                boolean isRawZip = zipByte.length > 1 && zipByte[0] == 'P' && zipByte[1] == 'K';
                                // Bytes without the zip signature go through Util.parseBytes; a
                                // single-byte body is never treated as a raw zip.
                                byte[] temp = isRawZip ? zipByte : Util.parseBytes(zipByte);
                                // The app launches from the cached bundle first; the following
                                // background getAppInfo can only set the update flag, so a newer
                                // bundle takes effect on the next launch via checkUpdate.
                                parseData(temp);
                                getAppInfo(token, true);
                            } else {
                                LogUtil.info(TAG, "不存在cache");
                                isCache = false;
                                // With no cached bytes, isAsync is false, so getAppInfo will
                                // download and parse the bundle.
                                getAppInfo("", false);
                            }
                        }
                    }
                    @Override
                    public void onError(int errorCode, String reason) {
                        if(mView != null){
                            mView.showErrorView(-20);
                        }
                    }
                });
    }

    /** 获取最新包，主要是为了获取逻辑包也就是mpk的url 和 md5值
     * 1. 有url 执行下载mpk 操作
     * 2. 获取到md5值 比较是否一致，不一致 设置更新标记
     * @param token 缓存MD5
     * @param isAsync 是否是接口异步请求，true 表示是接口异步请求只作为判断更新使用，false 形式url跳转执行下载mpk操作
     */
    public void getAppInfo(final String token, final boolean isAsync) {
        Uri uri = Uri.parse(mJsParams.getUrl());
        // The host is non-null here because init stopped when mKey, the same host, was empty.
        String pkgName = uri.getHost().toString();
        // Null when the URL has no version parameter; it is passed on unchanged.
        String version = uri.getQueryParameter("version");
        LogUtil.info(TAG, "pkgName " + pkgName);
        new ModelDataManager(mContext.getApplicationContext()).onRequestAppVersion(
                pkgName,
                version,
                     new ModelCallback() {
                         @Override
                         public void onFinish(ModelData data) {
                             if (data.result == 0) {
                                 // A response counts only when pkg_name_apps is a non-empty array;
                                 // md5 and mpk_url_v2 are then read from the top-level object, not
                                 // from the array.
                                 if(data.data !=null && ((JSONObject)data.data).getJSONArray("pkg_name_apps") != null && ((JSONObject)data.data).getJSONArray("pkg_name_apps").size() > 0) {
                                     JSONObject json = (JSONObject)data.data;
                                     String newtoken = json.getString("md5");
                                     String url = json.getString("mpk_url_v2");
                                        if (isAsync) {
                                            LogUtil.info(TAG, "newtoken " + newtoken + " token " + token);
                                            // TextUtils.equals is null-safe, so a missing server
                                            // md5 against a non-empty token counts as different
                                            // and sets the flag.
                                            if (!TextUtils.equals(newtoken, token)) {
                                                // 设置更新
                                                LogUtil.info(TAG, "设置清除对应的cache ");
                                                SharedPreferencesUtil.setParam(mContext, IS_UPDATE + mKey, true);
                                            }
                                        }
                                        else {
                                            downloadMpk(mContext, url, isAsync);
                                        }
                                 }
                             }
                             else {
                                 // Failures are shown only for the foreground request, so a failed
                                 // background check does not disturb an app already running from
                                 // the cache.
                                 if(!isAsync) {
                                     mView.showErrorView(-20);
                                 }
                             }
                         }

                         @Override
                         public void onError(int errorCode, String reason) {
                             if(mView != null){
                                 if(!isAsync) {
                                     mView.showErrorView(errorCode);
                                     LogUtil.info(TAG, String.format("getAppInfo errorcode %s errorMsg : %s", errorCode, reason));
                                 }
                             }
                         }
                     });
    }

    /** 下载mpk
     *  1.下载完成 解压
     * @param isAsync true 表示是接口异步请求只作为判断更新使用，false 形式url跳转执行下载mpk操作
     */
    private void downloadMpk(final Context context, final String url, final boolean isAsync) {
        // An empty URL is reported as -20 and the download is skipped.
        if(TextUtils.isEmpty(url) && mView != null){
            mView.showErrorView(-20);
            return;
        }
        new ModelDataManager(context).onDownloadMpk(
                url,
                new ModelCallback() {
                    @Override
                    public void onFinish(ModelData data) {
                        // The outer catch covers failures outside the inner block, such as a cast
                        // of data.data, and only logs them.
                        try {
                            if (data.result == 0) {
                                if(data.data !=null && context != null){
                                    LogUtil.info(TAG, "downloadMpk isAsync " + isAsync);
                                    // The text after the last dot picks the decoding:
                                    // ".../app.mpk" gives "mpk" and is unpacked with parseBytes,
                                    // while ".../app.zip" is used as is; a URL with no dot
                                    // compares the whole URL.
                                    boolean isGzipFile = url.substring(url.lastIndexOf(".") + 1).equals("mpk");
                                    byte[] body = (byte[]) data.data;
                                    try {
                                        if (!isDebug) {
                                            // The raw downloaded body, not the unpacked bytes, is
                                            // cached. checkCache therefore runs parseBytes on
                                            // compressed cache hits, and its MD5 token is taken over the same
                                            // raw bytes the server md5 describes.
                                            mDiskCacheManager.putAddCommitRunnable(mKey, body);
                                        }
                                        byte[] temp = isGzipFile ? Util.parseBytes(body) : body;
                                        // The whole bundle is extracted into images/<MD5 of mKey>,
                                        // the same directory checkUpdate deletes when an update is
                                        // flagged.
                                        ZipUtils.decompress(DiskCacheManager.getCacheFile(mContext,
                                                "images" + File.separator + MD5Util.getMD5String(mKey)),
                                                new ZipInputStream(new ByteArrayInputStream(temp)));
                                        // Only the foreground download goes on to parse and
                                        // launch; an async caller just fills the cache and the
                                        // image directory.
                                        if(!isAsync)
                                            parseData(temp);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        if(!isAsync && mView != null) {
                                            mView.showErrorView(-20);
                                        }
                                    }
                                }
                                else {
                                    if(!isAsync) {
                                        mView.showErrorView(-20);
                                    }
                                }
                            }
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                    @Override
                    public void onError(int errorCode, String reason) {
                        LogUtil.info(TAG, String.format("downloadMpk errorcode %s errorMsg : %s", errorCode, reason));
                        if(mView != null){
                            if(!isAsync) {
                                mView.showErrorView(errorCode);
                            }
                        }
                    }
                }
        );
    }

    /**
     * 解析 zip 数据（包括图片和js文件）
     * @param body zip byte data
     */
    public void parseData(final byte[] body) {
        // Without a view, parsing is skipped, since every outcome below reports to mView.
        if (mView == null) {
            return;
        }
        try{
            // The zip is read once here for manifest.js and again below for the page and icon, so
            // body must stay a complete zip.
            String result = FileUtil.parseZIP(new ByteArrayInputStream(body),"manifest.js");
            if(!TextUtils.isEmpty(result)){
                // The manifest is stored globally before the version check; checkUpdate resets it
                // to empty.
                DataManager.getInstance().setMainiFest(result);
                JSONObject resultJson = JSONObject.parseObject(result);
                final String iconName = resultJson.getString("icon");
                final String appName = resultJson.getString("name");
                // getIntValue yields 0 when the field is absent, so a bundle without it passes the
                // check below.
                int minPlatformVersion = resultJson.getIntValue("minPlatformVersion");
                if(1022 < minPlatformVersion) {
                    // The dialog cannot be dismissed by cancel, and both buttons finish the view,
                    // so a bundle needing a newer platform never launches.
                    new AlertDialog.Builder(mContext)
                            .setMessage("当前Creator版本过低，请升级新版本")
                            .setCancelable(false)
                            .setPositiveButton(R.string.alert_dialog_update, new DialogInterface.OnClickListener() {
                                @Override
                                @TargetApi(Build.VERSION_CODES.M)
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    // @TargetApi only silences the API-level lint check; the store
                                    // intent is restricted to one package via setPackage.
                                    Uri mUri = Uri.parse(String.format("market://details?id=%s", "com.meizu.creator.launcher"));
                                    Intent mIntent = new Intent(Intent.ACTION_VIEW, mUri);
                                    mIntent.setPackage("com.meizu.mstore");
                                    mContext.startActivity(mIntent);
                                    if (mView != null) {
                                        mView.onFinish();
                                    }
                                }
                            }).setNegativeButton(R.string.alert_dialog_cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            if (mView != null) {
                                mView.onFinish();
                            }
                        }
                    }).show();
                }
                else {

                    // router is itself a JSON string with an index route and a pages string
                    // mapping route names to page JSON; a non-empty route from the launch data
                    // wins over index. A missing route makes parseObject fail and lands in the
                    // catch, which shows -20.
                    JSONObject routers = JSONObject.parseObject(resultJson.getString("router"));
                    String index = routers.getString("index");
                    String router = JSONObject.parseObject(routers.getString("pages")).getString(!TextUtils.isEmpty(mJsParams.getRouter())?mJsParams.getRouter(): index);
                    JSONObject json = JSONObject.parseObject(router);

                    final String theme = json.getString("theme");
                    final String page = json.getString("page");
                    final String permissions = json.getString("permission");

                    LogUtil.info(TAG, "icon " + iconName + " page " + page);
                    // The page is always requested first and the icon only for app type 1, so
                    // resultSize is 1 or 2.
                    final List<String> entityList = new ArrayList<>();
                    entityList.add(page);
                    if (mAppType == 1) {
                        // 如果是直接启动app， 需要加载icon
                        entityList.add(iconName);
                    }
                    final int resultSize = entityList.size();
                    FileUtil.parseZIP(new ByteArrayInputStream(body), entityList, new FileUtil.onParseZipCallBack() {
                        // These fields live in the callback object, so they keep the page text and
                        // bitmap across onResult calls until the last requested entry arrives.
                        Bitmap bitmap;
                        int resultCount;
                        String tmpString;

                        @Override
                        public void onResult(String fileName, Object returnResult) {
                            resultCount++;
                            if (TextUtils.equals(fileName, page)) {
                                tmpString = (String) returnResult;
                                LogUtil.info(TAG, "tmpString " + tmpString);
                                // Theme and appinfo are set only when the page text is non-empty;
                                // the launch below still happens with empty text.
                                if (!TextUtils.isEmpty(tmpString)) {
                                    JsParams.theme themes = JSON.parseObject(theme, JsParams.theme.class);
                                    mJsParams.setTheme(themes);
                                    JsParams.Appinfo appinfo = new JsParams.Appinfo();
                                    appinfo.setAppName(appName);
                                    appinfo.setIcon(iconName);
                                    boolean isFeedback = mJsParams.getUrl().equals("creator://com.meizu.feedback.sdk") || mJsParams.getUrl().equals("creator://com.meizu.feedback.sdkv2");
                                    boolean isExpress  = mJsParams.getUrl().equals("creator://com.meizu.assistant.jd.expressage") || mJsParams.getUrl().equals("creator://com.meizu.assistant.jd.expressagev2");
                                    // The non-short-circuit & still evaluates
                                    // getAppinfo().getPermissions() when getAppinfo() is non-null.
                                    // Permissions from the manifest are copied only
                                    // when the caller passed none and the app is neither feedback
                                    // nor express.
                                    if(!isFeedback && (!isExpress & (mJsParams.getAppinfo() == null || mJsParams.getAppinfo().getPermissions()==null))){ // 反馈系统应用，直接跳转不显示权限
                                        LogUtil.info(TAG, "permissions "+permissions);
                                        appinfo.setPermissions(permissions);
                                    }
                                    // The appinfo passed in at launch is replaced by one built
                                    // from the manifest, keeping only the permissions chosen
                                    // above.
                                    mJsParams.setAppinfo(appinfo);
                                }
                                // The loading view first shows the name with no icon; the icon
                                // branch updates it when the bitmap arrives.
                                mView.showLoading(appName, null);
                            }
                            else if (TextUtils.equals(fileName, iconName)) {
                                bitmap = (Bitmap) returnResult;
                                mView.showLoading(appName, bitmap);
                            }
                            // The launch happens once every requested entry has reported, whatever
                            // order the callbacks come in.
                            if (resultCount == resultSize) {
                                //跳转
                                toDirectActivity(tmpString, bitmap);
                            }
                        }
                    });
                }
            }
            else {
                if(mView != null) {
                    mView.showErrorView(-20);
                }
            }
        }catch (Exception e){
            e.printStackTrace();
            if(mView != null) {
                mView.showErrorView(-20);
            }
        }
    }
    /**
     * 直接跳转activity
     */
    public void toDirectActivity(final String tmp, final Bitmap bitmap) {
        // The delay is what remains of LOADING_TIME since enterTime: with 1500 ms and 400 ms
        // elapsed it waits 1100 ms, and with 2000 ms elapsed it waits 0.
        if (mAppType == 1) {
            long currentTimer = System.currentTimeMillis();
            // loading 至少显示 LOADING_TIME 毫秒，已超过则直接跳转
            LOADING_TIME = currentTimer - enterTime >= LOADING_TIME ? 0 : (int)(LOADING_TIME - (currentTimer - enterTime));
            mHanlder = new Handler();
            mHanlder.postDelayed(new Runnable() {
                @Override
                public void run() {
                    startActivity(mJsParams, tmp, bitmap);
                }
            }, LOADING_TIME);
        } else {
            // Other app types skip the minimum loading delay and launch at once.
            startActivity(mJsParams, tmp, bitmap);
        }

    }

    public void startActivity(JsParams jsParams, String tmp, Bitmap bitmap) {
        // Guards a delayed post that fires after the view is gone or the activity is finishing.
        if (mView == null || mContext.isFinishing()) {
            return;
        }
        Intent intent = new Intent(mContext, NavigatorActivity.class);
        // 反馈单独处理，开启沉浸式
        if(TextUtils.equals(jsParams.getUrl(), "creator://com.meizu.feedback.sdkv2") ||
                TextUtils.equals(jsParams.getUrl(),"creator://com.meizu.feedback.sdkv2/detail.creator.js") ||
                TextUtils.equals(jsParams.getUrl(), "creator://com.meizu.feedback.sdkv2/commit.creator.js")){
            // getTheme() returns the theme that parseData set from the manifest's theme field.
            jsParams.getTheme().setImmersion(true);
        }
        // The params travel as a JSON string in the intent, while the page text and icon bytes go
        // through DataManager's temporary storage under fixed keys.
        intent.putExtra("extra_launcher_app_data", JSON.toJSONString(jsParams));
        DataManager.getInstance().saveTemporaryData("app_mini_data", tmp);
        intent.putExtra("launcher_type", mAppType);
        if (bitmap != null && mAppType == 1) {
            ByteArrayOutputStream os = new ByteArrayOutputStream();
            // Bitmap.compress ignores the quality hint for PNG, which is lossless.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
            byte[] byteBitmaps = os.toByteArray();
            DataManager.getInstance().saveTemporaryData("app_mini_bitmapbytes", byteBitmaps);
        }
        long cast = System.currentTimeMillis() - enterTime;
        LogUtil.info(TAG, "startActivity " + cast);
        mContext.startActivity(intent);
        // For app type 1 the minimum loading delay makes cast at least about 1500 ms, so the fade
        // is applied in that case.
        if(cast > 500) { // 小于500ms 不需要过渡动画
            mContext.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        }
        // The welcome view is finished right after the next activity is started.
        mView.onFinish();
    }

    @Override
    public void destroy() {
        if (mHanlder != null) {
            // Passing null removes every pending callback and message, including the delayed
            // launch.
            mHanlder.removeCallbacksAndMessages(null);
        }
    }
}
