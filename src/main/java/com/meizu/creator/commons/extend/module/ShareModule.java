/*
 * Exposes sharing of text and images to Weex JavaScript by turning the arguments into an Android
 * ACTION_SEND or ACTION_SEND_MULTIPLE intent, started from the host activity with
 * FLAG_ACTIVITY_NEW_TASK. Each method validates its input first. On a failed check it passes the
 * callback a two-entry map: the result key holds the error value and the data key holds a message.
 * No callback is invoked once a share intent has been started. The URL variant first downloads the
 * image into the activity's cache directory, while the path variants share existing local files
 * directly.
 */
package com.meizu.creator.commons.extend.module;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.meizu.creator.commons.extend.module.base.BaseModule;
import com.meizu.creator.commons.utils.BitmapUtil;
import com.meizu.creator.commons.utils.FileUtil;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.utils.MD5Util;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ShareModule extends BaseModule {

    /**
     * These are the keys and values of the map that is sent to JavaScript callbacks.
     */
    private static final String RESULT = "result";
    private static final String DATA = "data";
    private static final String SUCCESS = "success";
    private static final String ERROR = "error";

    /**
     * With uiThread set to false, Weex calls this method off the UI thread, which is also where
     * the download in shareImageByUrl runs.
     */
    @JSMethod(uiThread = false)
    public void mzShare(String channel, String param, String type, String imageUrl, JSCallback callback){
        // An empty or null imageUrl is reported to the callback as an error.
        if(TextUtils.isEmpty(imageUrl)){
            Map<String,String> data = new HashMap<>(2);
            data.put(RESULT,ERROR);
            data.put(DATA,"image url null");
            if(null != callback){
                callback.invoke(data);
            }
            return;
        }

    }

    @JSMethod(uiThread = false)
    public void shareText(String url,String text,JSCallback callback){
        // The call fails only when both arguments are empty, so an empty url with text "hi" still
        // shares.
        if(TextUtils.isEmpty(url) && TextUtils.isEmpty(text)){
            Map<String,String> data = new HashMap<>(2);
            data.put(RESULT,ERROR);
            data.put(DATA,"title and content is null");
            if(null != callback){
                callback.invoke(data);
            }
            return;
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        // The url argument becomes the subject and the text becomes the body.
        intent.putExtra(Intent.EXTRA_SUBJECT,url);
        intent.putExtra(Intent.EXTRA_TEXT,text);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        getActivity().startActivity(intent);
    }

    @JSMethod(uiThread = false)
    public void shareImageByUrl(String url,String text,JSCallback callback){
        if(TextUtils.isEmpty(url)){
            Map<String,String> data = new HashMap<>(2);
            data.put(RESULT,ERROR);
            data.put(DATA,"image url is null");
            if(null != callback){
                callback.invoke(data);
            }
            return;
        }
        // The cache file name is the MD5 string of the URL plus ".png", so the same URL maps to
        // the same file name on every call, whatever the image's real format.
        File image = FileUtil.downloadFile(url, BitmapUtil.getCachePath(getActivity()),  MD5Util.getMD5String(url)+ ".png");
        // A null result and a missing file both end here with the same error.
        if(null == image || !image.exists()){
            Map<String,String> data = new HashMap<>(2);
            data.put(RESULT,ERROR);
            data.put(DATA,"image not exists");
            if(null != callback){
                callback.invoke(data);
            }
            return;
        }
        Log.d("path",image.getAbsolutePath()+"");
        if(null != image && image.exists()){
            Uri imageUri = Uri.fromFile(image);
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("image/*");
            intent.putExtra(Intent.EXTRA_STREAM, imageUri);
            // Text is attached only when it is non-empty.
            if(!TextUtils.isEmpty(text)){
                intent.putExtra(Intent.EXTRA_TEXT,text);
            }
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            getActivity().startActivity(intent);
        }else{
            Map<String,String> data = new HashMap<>(2);
            data.put(RESULT,ERROR);
            data.put(DATA,"image not exists");
            if(null != callback){
                callback.invoke(data);
            }
        }
    }

    @JSMethod(uiThread = false)
    public void shareImageByPath(String path,String text,JSCallback callback){
        if(TextUtils.isEmpty(path)){
            Map<String,String> data = new HashMap<>(2);
            data.put(RESULT,ERROR);
            data.put(DATA,"image path is null");
            if(null != callback){
                callback.invoke(data);
            }
            return;
        }
        // The path is used exactly as given, with no download or copy.
        File image = new File(path);
        if(image.exists()){
            Uri imageUri = Uri.fromFile(image);
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("image/*");
            intent.putExtra(Intent.EXTRA_STREAM, imageUri);
            if(!TextUtils.isEmpty(text)){
                intent.putExtra(Intent.EXTRA_TEXT,text);
            }
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            getActivity().startActivity(intent);
        }else{
            Map<String,String> data = new HashMap<>(2);
            data.put(RESULT,ERROR);
            data.put(DATA,"image not exists");
            if(null != callback){
                callback.invoke(data);
            }
        }
    }
    @JSMethod(uiThread = false)
    public void shareImagesByPath(List<String> paths,String text,JSCallback callback){
        if(paths == null || paths.size() == 0){
            Map<String,String> data = new HashMap<>(2);
            data.put(RESULT,ERROR);
            data.put(DATA,"image paths is null");
            if(null != callback){
                callback.invoke(data);
            }
            return;
        }
        // More than nine paths are rejected before any file is checked, so ten paths fail even if
        // all of them exist.
        if(paths.size() > 9){
            Map<String,String> data = new HashMap<>(2);
            data.put(RESULT,ERROR);
            data.put(DATA,"images size > 9");
            if(null != callback){
                callback.invoke(data);
            }
            return;
        }

        ArrayList<Uri> imageList = new ArrayList<>();
        // Empty entries and missing files are skipped silently, so three paths with one missing
        // file share two images.
        for( String path : paths){
            if(!TextUtils.isEmpty(path)){
                File f = new File(path);
                if(f.exists()){
                    imageList.add(Uri.fromFile(f));
                }
            }
        }
        // The call errors only when no existing file remains after filtering.
        if(imageList.size() > 0){
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_SEND_MULTIPLE);
            intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM,
                    imageList);
            intent.setType("image/*");
            if(!TextUtils.isEmpty(text)){
                intent.putExtra(Intent.EXTRA_TEXT,text);
            }
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            getActivity().startActivity(intent);
        }else{
            Map<String,String> data = new HashMap<>(2);
            data.put(RESULT,ERROR);
            data.put(DATA,"images is null");
            if(null != callback){
                callback.invoke(data);
            }

        }

    }



    /**
     * The module holds no resources, so there is nothing to release.
     */
    @Override
    public void dispose() {

    }
}
