/*
 * Loads bitmaps from urls through a disk cache and saves bitmaps to files. getBitmap maps a url to
 * a PNG file in the directory chosen by getCachePath and decodes that file when it exists.
 * Otherwise getNetBitmap downloads the image and writes it to that same file, so the next call
 * reads it from disk. The other helpers read image bounds without decoding pixels, build
 * timestamped JPEG paths under an images cache directory, save a bitmap there, and decode the
 * image behind a content Uri.
 */
package com.meizu.creator.commons.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.meizu.creator.commons.utils.cache.DiskCacheManager;
import com.taobao.weex.utils.MD5Util;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class BitmapUtil {
    private static final String TAG = "BtimapUtil";
    protected Handler mMainHandle = new Handler(Looper.getMainLooper());

    /**
     * 通过url获取图片
     *
     * @param url
     * @return bitmap
     * @throws Exception
     */
    public static Bitmap getBitmap(String url, Context context) throws Exception {
        Bitmap bitmap = null;
        Log.e(TAG, "------url=" + url);
        // The cache file is named by the url's MD5, as ShareModule names its downloads there.
        File cacheFile = getCacheFile(context, url);
        if (cacheFile.exists()) {
            //从本地获取
            Log.e(TAG, "getBitmap from Local");
            // A file that exists but cannot be decoded gives null here; the network is not tried
            // and the file stays in place.
            bitmap = BitmapFactory.decodeFile(cacheFile.getPath());

        } else {
            //从网络获取并保存到本地
            bitmap = getNetBitmap(url, cacheFile, context);
        }
        return bitmap;
    }

    /**
     * 使用url创建bitmap列表
     *
     * @param paths
     * @return bitmaps
     */
    public static List<Bitmap> getBitmap(List<String> paths, Context context) {
        List<Bitmap> bitmaps = new ArrayList<Bitmap>();
        try {
            // Results keep the order of paths and skip urls that decode to null; an exception from
            // any url ends the loop, and the bitmaps gathered before it are still returned.
            for (String path : paths) {
                Bitmap bitmap = getBitmap(path, context);
                if (bitmap != null) {
                    bitmaps.add(bitmap);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bitmaps;
    }

    /**
     * 获取缓存路径
     *
     * @param context 上下文
     * @return 缓存路径
     */
    public static String getCachePath(Context context) {
        String cachePath;
        // The external cache is used when external storage is mounted or is built in (not
        // removable); the app's internal cache is used only otherwise.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) || !Environment.isExternalStorageRemovable()) {
            //外部可读写
            cachePath = context.getExternalCacheDir().getPath();
        } else {
            //其他
            cachePath = context.getCacheDir().getPath();
        }
        return cachePath;
    }

    /**
     * 从网络获取图片
     *
     * @param url
     * @param file
     * @return bitmap
     */
    private static Bitmap getNetBitmap(String url, File file, final Context context) throws Exception {
        Bitmap bitmap = null;
        Log.e(TAG, "getBitmap from net");
        // Without a connection nothing is fetched, null is returned and no cache file is created.
        if (NetWorkUtils.isNetworkConnected(context)) {
            InputStream is = null;
            FileOutputStream fos = null;
            // Only IOException, which includes a malformed url, is caught and turned into a null
            // result; other exceptions reach the caller of getBitmap.
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                connection.setDoInput(true);
                connection.connect();
                is = connection.getInputStream();
                bitmap = BitmapFactory.decodeStream(is);
                // A response that fails to decode leaves no cache file behind, so the next
                // getBitmap tries the network again.
                if (bitmap != null) {
                    fos = new FileOutputStream(file.getPath());// 通过文件路径写文件
                    // The image is re-encoded as PNG whatever its source format, matching the .png
                    // name from getCacheFile; PNG is lossless, so the quality value has no effect.
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
                    fos.flush();
                }
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                Utils.closeQuietly(fos);
                Utils.closeQuietly(is);
            }
        }
        return bitmap;
    }

    /**
     * 获得本地缓存文件
     *
     * @param context
     * @param url
     * @return
     */
    public static File getCacheFile(Context context, final String url) {
        //获取文件名
        String fileName = MD5Util.getMD5String(url) + ".png";
        // The hash covers the whole url, query included, so two urls that differ only in their
        // query get separate cache files.
        File file = new File(getCachePath(context), fileName);
        return file;
    }

    /**
     * 获取bitmap的宽,高
     *
     * @param path
     * @return 宽高数组
     */
    public static int[] getBitmapWH(String path) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        // Only the header is read and no pixel memory is allocated; if the file cannot be decoded,
        // the returned sizes are -1.
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, opts);
        return new int[]{opts.outWidth, opts.outHeight};
    }

    /**
     * 获取临时下载路径
     *
     * @param context 上下文
     * @return path
     */
    public static String getTempFile(Context context) {
        File fileDir = DiskCacheManager.getCacheFile(context, "images");
        if(!fileDir.exists()){
            fileDir.mkdirs();
        }
        // Only the images directory is created, not the file itself; the name is the current time
        // in milliseconds, so two calls in the same millisecond return the same path.
        return fileDir.getPath()+"/" + System.currentTimeMillis() + ".jpg";
    }

    /**
     * 保存位图到磁盘
     * @param context
     * @param bitmap
     * @return
     */
    public static String saveBitmapToSD(Context context,Bitmap bitmap){
        File fileDir = DiskCacheManager.getCacheFile(context, "images");
        if(!fileDir.exists()){
            fileDir.mkdirs();
        }
        String fileName = fileDir.getPath()+"/" + System.currentTimeMillis() + ".jpg";
        File file = new File(fileName);
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(file);
            // JPEG has no alpha channel, so transparent pixels are not kept in the saved file.
            bitmap.compress(Bitmap.CompressFormat.JPEG,100,fos);
            fos.flush();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }finally {
            Utils.closeQuietly(fos);
        }
        // The path is returned even when opening or writing the file failed, so the file may not
        // exist.
        return fileName;
    }

    /**
     * 从图片uri 中生成图片
     *
     * @param context
     * @param uri
     * @return
     */
    public static Bitmap decodeUriBitmap(Context context, Uri uri) {
        Bitmap newBitmap = null;
        try {
            ContentResolver cr = context.getContentResolver();
            // An unopenable Uri or a stream BitmapFactory cannot decode both give null.
            newBitmap = BitmapFactory.decodeStream(cr.openInputStream(uri));
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        return newBitmap;
    }
}
