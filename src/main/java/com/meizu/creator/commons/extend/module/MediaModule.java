/*
 * Exposes media actions to script callers: taking photos and videos, picking images, videos or
 * files, cropping an image, reading image size, opening a gallery viewer and copying an image into
 * the public Pictures folder. Most actions build an Intent and pass it, with a Request that pairs
 * a request code with the script callback, to takeMedia. takeMedia registers a one-shot
 * LifecycleListener on the hosting BaseMVPActivity and launches a chooser for a result. When a
 * result with the matching code arrives, the listener turns it into a response map and invokes the
 * callback. Capture paths and the crop output are kept in instance fields between the launch and
 * the result, and cropping runs as two chained requests: select an image, then crop it.
 */
package com.meizu.creator.commons.extend.module;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.meizu.creator.commons.extend.module.base.BaseMVPActivity;
import com.meizu.creator.commons.extend.module.base.BaseModule;
import com.meizu.creator.commons.extend.module.base.LifecycleListener;
import com.meizu.creator.commons.extend.module.base.LifecycleManager;
import com.meizu.creator.commons.extend.module.base.Request;
import com.meizu.creator.commons.extend.module.base.Response;
import com.meizu.creator.commons.utils.BitmapUtil;
import com.meizu.creator.commons.utils.FileUtil;
import com.meizu.creator.commons.utils.cache.DiskCacheManager;
import com.taobao.weex.a.b;
import com.taobao.weex.bridge.JSCallback;

import java.io.File;
import java.io.IOException;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

public class MediaModule extends BaseModule {
    public static final String TAG = "MediaModule";
    /**
     * Request codes double as the startActivityForResult code and as the key the result listener
     * dispatches on, so each must stay distinct.
     */
    public static final int REQUEST_TAKE_PHOTO = 1;
    public static final int REQUEST_PICK_IMAGE = 2;
    public static final int REQUEST_PICK_VIDEO = 3;
    public static final int REQUEST_TAKE_VIDEO = 4;
    public static final int REQUEST_TAKE_FILE = 5;
    public static final int REQUEST_CROP_IMAGE = 6;//截图返回
    public static final int REQUEST_CROP_SELECT_IMAGE = 7;//剪切选择

    private static int MAX_DURATION = 60;
    /**
     * Output Uri of the current crop, set by startPhoneZoom before launch and read back when the
     * REQUEST_CROP_IMAGE result arrives; each new crop overwrites it.
     */
    private Uri mImgUri;
    /**
     * Path of the file handed to the camera; the capture result intent is not read, so the
     * listener reports this stored path instead, and a second capture started before the first
     * returns replaces it.
     */
    private String mCurrentSelectPath;

    @Override
    public void dispose() {

    }

    @b(a = false)
    public void takePhoto(final JSCallback callback) throws IOException {
        // When no target file can be produced the method returns without launching anything, so
        // the callback is never invoked.
        final File file = FileUtil.getInstance().getMediaPath("/sdcard/MzMedia/", REQUEST_TAKE_PHOTO);
        if (file == null) return;
        mCurrentSelectPath = file.toString();
        Log.i(TAG, "file name--> " + mCurrentSelectPath);
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The camera writes the photo straight to this file rather than returning it in the result
        // intent.
        takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
        takeMedia(new Request(REQUEST_TAKE_PHOTO, callback), takePictureIntent, file);
    }

    @b(a = false)
    public void chooseCropImage(final JSCallback callback) {
        // The chosen image is not reported directly; its result starts the crop step, which reuses
        // the same callback.
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        takeMedia(new Request(REQUEST_CROP_SELECT_IMAGE, callback), intent, null);
    }

    /**
     * 选择图片文件
     */
    @b(a = false)
    public void chooseImage(final int count, final JSCallback callback) {
        Intent intent = null;
        // A count of 0 or 1 uses a plain single pick; larger counts add multi-select extras, and
        // the listener reads the picked list from a "fileList" extra when the gallery supplies
        // one.
        if (count <= 1) {
            intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        } else {

            // Below API 19 the request goes through ACTION_GET_CONTENT with an extra "no-rotate"
            // flag; newer versions use ACTION_PICK.
            if (Build.VERSION.SDK_INT < 19) {
                intent = new Intent();
                intent.setAction(Intent.ACTION_GET_CONTENT);
                intent.putExtra("no-rotate", true);
                intent.setType("image/*");
                intent.putExtra("gallery-multi-select", true);
                intent.putExtra("filesLimit", count);
            } else {
                intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                intent.setType("image/*");
                intent.putExtra("gallery-multi-select", true);
                intent.putExtra("filesLimit", count);
            }
        }
        takeMedia(new Request(REQUEST_PICK_IMAGE, callback), intent, null);
    }


    @b(a = false)
    public void takeVideo(final JSCallback callback) throws IOException {
        final File file = FileUtil.getInstance().getMediaPath("/sdcard/MzMedia/", REQUEST_TAKE_VIDEO);
        if (file == null) return;
        mCurrentSelectPath = file.toString();
        Log.i(TAG, "file name--> " + mCurrentSelectPath);
        Intent recordVideoIntent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
        recordVideoIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
        takeMedia(new Request(REQUEST_TAKE_VIDEO, callback), recordVideoIntent, file);
    }

    @b(a = false)
    public void pickVideo(final JSCallback callback) {
        // Any video type is accepted; the listener resolves the returned Uri to a file path
        // through the DATA column.
        Intent intent = new Intent();
        intent.setType("video/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        takeMedia(new Request(REQUEST_PICK_VIDEO, callback), intent, null);
    }

    @b(a = false)
    public void pickFile(final JSCallback callback) {
        Intent pickFileIntent = new Intent(Intent.ACTION_GET_CONTENT);
        pickFileIntent.setType("*/*");
        pickFileIntent.addCategory(Intent.CATEGORY_OPENABLE);
        takeMedia(new Request(REQUEST_TAKE_FILE, callback), pickFileIntent, null);
    }

    @b(a = false)
    public void getImageInfo(final String imgUrl, JSCallback callback) {
        try {
            JSONObject imgInfo = null;
            Uri uri = Uri.parse(imgUrl);
            // Only http and https go through BitmapUtil's network and cache load; anything else,
            // for example "/sdcard/a.png" whose scheme is null, is treated as a local file path.
            if (TextUtils.equals("http", uri.getScheme()) ||
                    TextUtils.equals("https", uri.getScheme())) {
                Bitmap bitmap = BitmapUtil.getBitmap(imgUrl, getActivity());
                if (bitmap != null) {
                    File cacheFile = BitmapUtil.getCacheFile(getActivity(), imgUrl);
                    String path = "";
                    // The path stays "" when no cache file exists, so width and height are still
                    // returned.
                    if (cacheFile.exists()) {
                        path = cacheFile.getAbsolutePath();
                    }
                    imgInfo = getWHJSONObject(bitmap.getWidth(), bitmap.getHeight(), path);
                }
            } else {
                //根据文件路径来获取图片
                int[] wh = BitmapUtil.getBitmapWH(imgUrl);
                imgInfo = getWHJSONObject(wh[0], wh[1], imgUrl);
            }
            Map result;
            // imgInfo is null only when a remote bitmap could not be loaded, which yields the
            // "error" response.
            if (imgInfo != null) {
                result = Response.getInstance().getSuccessResponse(imgInfo);
                Log.d(TAG, "result:" + result.toString());
            } else {
                result = Response.getInstance().getErrorResponse("error");
            }
            if (callback != null) callback.invoke(result);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @b(a = false)
    public void toGallery(String parms) {
        // parms is a JSON object whose "uris" holds a JSON array of strings, "uri" the file path
        // to show first and "position" its index; "position" must be present for the unboxing to
        // succeed.
        JSONObject jsonObject = JSON.parseObject(parms);
        String listStr = jsonObject.getString("uris");
        String uri = jsonObject.getString("uri");
        int playPosition = jsonObject.getInteger("position");
        ArrayList<String> uriList = (ArrayList<String>) JSON.parseArray(listStr, String.class);
        Intent intent = new Intent(Intent.ACTION_VIEW, null);
        intent.putStringArrayListExtra("notepaper_photo_list", uriList);
        intent.putExtra("notepaper_photo_position", playPosition);
        intent.putExtra("notepaper_custom_view", true);
        // Here "uri" is treated as a file path and wrapped with Uri.fromFile.
        intent.setDataAndType(Uri.fromFile(new File(uri)), "image/*");
        mWXSDKInstance.getContext().startActivity(intent);
    }

    @b(a = false)
    public void startGalleyActivity(String parms) {
        JSONObject jsonObject = JSON.parseObject(parms);
        String listStr = jsonObject.getString("uris");
        String uri = jsonObject.getString("uri");
        int playPosition = jsonObject.getInteger("position");
        ArrayList<String> uriList = (ArrayList<String>) JSON.parseArray(listStr, String.class);
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.putStringArrayListExtra("notepaper_photo_list", uriList);
            intent.putExtra("notepaper_photo_position", playPosition);
            intent.putExtra("notepaper_custom_view", true);
            // Unlike toGallery, "uri" is parsed as a URI string, and a missing viewer activity is
            // caught and printed instead of being thrown.
            intent.setData(Uri.parse(uri));
            // FLAG_ACTIVITY_NEW_DOCUMENT opens the viewer as its own document task.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
            mWXSDKInstance.getContext().startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    @b(a = false)
    public void saveImageToPhotosAlbum(String mFilePath, JSCallback callback) {
        Map result = null;
        // Path, existence and image checks each report their own error message and return before
        // any copy is tried.
        if (TextUtils.isEmpty(mFilePath)) {
            Log.d(TAG, "The file path is wrong!");
            if (callback != null)
                callback.invoke(Response.getInstance().getErrorResponse("The file path is wrong!"));
            return;
        }
        File file = new File(mFilePath);
        if (!file.exists()) {
            Log.d(TAG, "File does not exists!");
            if (callback != null)
                callback.invoke(Response.getInstance().getErrorResponse("File does not exists!"));
            return;
        }
        if (!isImageFile(file)) {
            Log.d(TAG, "File is not an image!");
            if (callback != null)
                callback.invoke(Response.getInstance().getErrorResponse("File is not an image!"));
            return;
        }
        // The copy keeps the source file name inside the public Pictures directory.
        String desPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getAbsolutePath();
        String nameStr = file.getName();
        try {
            File desFile = FileUtil.copyFile(file, desPath, nameStr);
            // Success is reported only when the copy returns a file that exists afterwards; an
            // IOException maps to "io exception".
            if (desFile != null && desFile.exists()) {
                result = Response.getInstance().getSuccessResponse("successed");
            } else {
                result = Response.getInstance().getErrorResponse("error");
            }
        } catch (IOException e) {
            result = Response.getInstance().getErrorResponse("io exception");
            e.printStackTrace();
        }

        if (result != null) {
            Log.d(TAG, "result:" + result.toString());
        }
        if (result != null && callback != null) callback.invoke(result);
    }

    private void takeMedia(final Request request, Intent intent, final File saveFile) {
        // A listener is registered only when the host is a BaseMVPActivity; for any other activity
        // the intent is still launched, but no result ever reaches the callback.
        if (getActivity() instanceof BaseMVPActivity) {
            final LifecycleManager lifecycleManager = ((BaseMVPActivity) getActivity())
                    .getLifecycleManager();
            lifecycleManager.addLifecycleListener(new LifecycleListener() {
                @Override
                public void onPageChange() {
                    super.onPageChange();
                }

                @Override
                public void onDestroy() {
                    super.onDestroy();
                    // Removing on destroy keeps a listener that never received its result from
                    // outliving the activity.
                    lifecycleManager.removeLifecycleListener(this);
                }

                @Override
                public void onActivityResult(int requestCode, int resultCode, Intent data) {
                    Log.i(TAG, "requestCode " + requestCode + " resultCode " + resultCode + " data " + data);
                    // The listener removes itself on its first matching result, so each Request's
                    // callback fires at most once; results for other codes go to the superclass
                    // handler.
                    if (requestCode == request.getCode()) {
                        lifecycleManager.removeLifecycleListener(this);
                        Map result = null;
                        if (resultCode == Activity.RESULT_OK) {
                            if (requestCode == REQUEST_PICK_IMAGE) {
                                List<String> images = new ArrayList<>();
                                ArrayList<Uri> uris = new ArrayList<>();
                                // Multi-select galleries return a "fileList" array of Uris;
                                // otherwise the single picked Uri comes from getData.
                                if (data.getParcelableArrayListExtra("fileList") != null) {
                                    uris.addAll(data.<Uri>getParcelableArrayListExtra("fileList"));
                                } else {
                                    Uri uri = data.getData();
                                    uris.add(uri);
                                }
                                for (Uri imgUri : uris) {
                                    String path = FileUtil.getImagePath(getActivity(), imgUri);
                                    // Only Uris that resolve to an existing file are kept, so the
                                    // result can be an empty list.
                                    if (path != null && !TextUtils.isEmpty(path) && new File(path).exists()) {
                                        images.add(path);
                                    }
                                }
                                result = Response.getInstance().getMediaResult(images);
                            } else if (requestCode == REQUEST_PICK_VIDEO) {
                                Uri uri = data.getData();
                                // The Uri is resolved through the DATA column; a missing column,
                                // an empty cursor or an empty path all yield "error".
                                Cursor cursor = getActivity().getContentResolver().query(uri, null, null,
                                        null, null);
                                String v_path = null;
                                if (cursor != null) {
                                    try {
                                        int idx = cursor.getColumnIndex(MediaStore.Video.Media.DATA);
                                        if (idx >= 0 && cursor.moveToFirst()) {
                                            v_path = cursor.getString(idx);
                                        }
                                    } finally {
                                        cursor.close();
                                    }
                                }
                                if (!TextUtils.isEmpty(v_path)) {
                                    result = Response.getInstance().getMediaResult(v_path);
                                } else {
                                    result = Response.getInstance().getErrorResponse("error");
                                }
                                Log.i(TAG, "REQUEST_PICK_VIDEO v_path " + v_path);
                            } else if (requestCode == REQUEST_TAKE_FILE) {
                                Uri uri = data.getData();
                                Log.d(TAG, "File Uri: " + uri.toString());
                                String path = null;
                                try {
                                    // A URISyntaxException leaves path null, which becomes the
                                    // "error" response.
                                    path = FileUtil.getFilePath(getActivity(), uri);
                                } catch (URISyntaxException e) {
                                    e.printStackTrace();
                                }
                                Log.d(TAG, "File Path: " + path);
                                if (!TextUtils.isEmpty(path)) {
                                    result = Response.getInstance().getMediaResult(path);
                                } else {
                                    result = Response.getInstance().getErrorResponse("error");
                                }
                            } else if (requestCode == REQUEST_CROP_IMAGE) {
                                // The cropper writes to mImgUri, so the reported path comes from
                                // that Uri rather than from the returned data.
                                if (data != null && mImgUri != null) {
                                    result = Response.getInstance().getMediaResult(getRealPathFromURI(getActivity(), mImgUri));
                                } else {
                                    result = Response.getInstance().getErrorResponse("error");
                                }
                            } else if (requestCode == REQUEST_CROP_SELECT_IMAGE) {
                                // The selected image starts the second, crop stage; returning here
                                // skips the callback so it fires only once, when the crop result
                                // arrives.
                                if (data != null) {
                                    Uri uri = data.getData();
                                    startPhoneZoom(uri, request.getCallback());
                                    return;
                                }
                            } else{
                                // The remaining codes, REQUEST_TAKE_PHOTO and REQUEST_TAKE_VIDEO,
                                // report the path stored before launch.
                                result = Response.getInstance().getMediaResult(mCurrentSelectPath);
                            }
                        } else if (resultCode == Activity.RESULT_CANCELED) {
                            result = Response.getInstance().getErrorResponse("cancel");
                        } else {
                            result = Response.getInstance().getErrorResponse("error");
                        }
                        Log.d(TAG, "result:" + result);
                        if (request.getCallback() != null) request.getCallback().invoke(result);
                    } else {
                        super.onActivityResult(requestCode, resultCode, data);
                    }
                }
            });
        }

        // A chooser with no title wraps every request, and the Request's code is the one the
        // listener matches on.
        getActivity().startActivityForResult(Intent.createChooser(intent, null),
                request.getCode());
    }


    /**
     * inJustDecodeBounds reads only the header; BitmapFactory sets outWidth to -1 when it cannot
     * decode, so non-images fail the size check.
     */
    private boolean isImageFile(File file) {
        if (!file.isFile()) return false;
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getAbsolutePath(), options);
        return options.outWidth > 0 && options.outHeight > 0;
    }

    /**
     * The "weight" argument is stored as "width".
     */
    private JSONObject getWHJSONObject(int weight, int height, String path) {
        JSONObject object = new JSONObject();
        object.put("width", weight);
        object.put("height", height);
        object.put("path", path);
        return object;
    }

    private void startPhoneZoom(Uri uri, JSCallback callback) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        // From API 24 the cropper is granted read access to the source Uri.
        if (Build.VERSION.SDK_INT >= 24) {
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        // 设置裁剪
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        // With return-data false the cropped image is written to the "output" Uri rather than
        // returned in the result intent.
        intent.putExtra("return-data", false);//若为false则表示不返回数据
        intent.putExtra("noFaceDetection", true);
        // mImgUri must be set before launch because the REQUEST_CROP_IMAGE branch reads it when
        // the result arrives.
        mImgUri = getTempFile(getActivity());
        intent.putExtra("output", mImgUri);
        // The crop is a new Request carrying the original callback, so the listener registered for
        // it delivers the final result.
        takeMedia(new Request(REQUEST_CROP_IMAGE, callback), intent, null);
    }


    private Uri getTempFile(Context context) {
        // The "images" cache directory is created on demand before the temp file is placed in it.
        File tempUrl = DiskCacheManager.getCacheFile(context, "images");
        if (!tempUrl.exists()) {
            tempUrl.mkdirs();
        }
        // Names come from the current time in milliseconds, for example "1700000000000.jpg", so
        // repeated crops get separate files.
        String imageName = tempUrl.getPath() + "/" + System.currentTimeMillis() + ".jpg";
        final File tempFile = new File(imageName);
        try {
            // A createNewFile failure is only printed; the Uri is returned either way.
            tempFile.createNewFile();
        } catch (IOException e) {
            System.out.println("在保存图片时出错：" + e.toString());
        }
        return Uri.fromFile(tempFile);
    }

    /**
     * 通过uri获取文件的绝对路径
     */
    private String getRealPathFromURI(Context context, Uri uri) {
        Uri returnUri = uri;
        // Only the DATA column is requested, which holds the file path for MediaStore Uris.
        Cursor returnCursor = context.getContentResolver().query(returnUri,
                new String[]{MediaStore.Files.FileColumns.DATA}, null, null, null);
        String path;
        if (returnCursor == null) {
            path = returnUri.getPath();
        } else {
            returnCursor.moveToFirst();
            int idx = returnCursor.getColumnIndex(MediaStore.Files.FileColumns.DATA);
            path = returnCursor.getString(idx);
            returnCursor.close();
        }
        return path;
    }

}
