/*
 * Static and singleton helpers that create app directories, turn Uris into file paths, download or
 * copy files, read entries out of zip streams and delete directory trees. Instance methods such as
 * getCacheDir and getMediaPath are reached through getInstance, which lazily creates one shared
 * FileUtil under a class lock, while the rest are static and keep no state. The three zip readers
 * walk a caller's stream entry by entry and close that stream when done, so it cannot be reused
 * afterwards. Failures mostly surface as null returns or logged errors rather than exceptions,
 * except in copyFile, which rethrows.
 */
package com.meizu.creator.commons.utils;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.meizu.logging.LogUtil;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLConnection;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class FileUtil {
    /**
     * The object passed to onResult is a String for text entries and a Bitmap for png, jpg or jpeg
     * entries; names that were never found are reported as an empty name with a null object.
     */
    public interface onParseZipCallBack{
        public void onResult(String name, Object object);
    }

    private static FileUtil INSTANCE;

    public synchronized static FileUtil getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new FileUtil();
        }
        return INSTANCE;
    }

    /**
     * Returns null when the subdirectory cannot be created or a plain file already sits at that
     * path, so callers must check the result.
     */
    public File getCacheDir(Context context, String dir) {
        File file = new File(context.getCacheDir(), dir);
        return ensureDir(file);
    }

    public File getFilesDir(Context context, String dir) {
        File file = new File(context.getFilesDir(), dir);
        return ensureDir(file);
    }

    private File ensureDir(File dir) {
        if (!mkdirs(dir)) {
            return null;
        }
        return dir;
    }

    /**
     * The extension keeps its leading dot and comes from the last dot only, so "a.tar.gz" gives
     * ".gz" and "readme" gives "".
     */
    public String getFileExtension(File file) {
        String fileName = file.getName();
        int index = fileName.lastIndexOf(".");
        if (index >= 0) {
            return fileName.substring(index);
        } else {
            return "";
        }
    }

    public boolean mkdirs(File dir) {
        if (!dir.exists()) {
            // mkdirs returns false when the directory already exists, so the second exists check
            // treats a directory created elsewhere between the two checks as success.
            if (!dir.mkdirs() && !dir.exists()) {
                return false;
            }
        } else if (!dir.isDirectory()) {
            return false;
        }
        return true;
    }

    /**
     * A path with no dot anywhere is treated as a directory and gets a timestamp name, for example
     * "/sdcard/pics" with type 1 becomes "/sdcard/pics/<millis>.jpg", and any other type gets
     * ".mp4"; a path containing a dot is split at its last slash, so "/a/b.jpg" yields parent "/a"
     * and name "b.jpg".
     */
    public File getMediaPath(String path, int type) {
        int length = path.length();
        String temp;
        int index = path.lastIndexOf("/");
        if (!path.contains(".")) {
            // path is kind of dir
            if (length > (index + 1)) {
                path = path + "/";
            }
            File file = new File(path);
            if (file.exists() == false) {
                file.mkdirs();
            }
            path = System.currentTimeMillis() + ((type == 1) ? ".jpg"
                : ".mp4");
            return new File(file, path);
        } else {
            // Returns null when the final occurrence of character code 46 comes before the last
            // slash, which means the dot lies in a directory name rather than in the file name.
            if (path.lastIndexOf(46) < index) {
                return null;
            }
            temp = path.substring(0, index);
            path = path.substring(index + 1);
            File file = new File(temp);
            if (file.exists() == false) {
                file.mkdirs();
            }
            return new File(file, path);
        }
    }

    public static String getFilePath(Context context, Uri uri) throws URISyntaxException {
        // For content Uris the "_data" column of the first row is returned; any exception,
        // including a null cursor, is swallowed and leads to the null at the end.
        if ("content".equalsIgnoreCase(uri.getScheme())) {
            String[] projection = {"_data"};
            Cursor cursor = null;

            try {
                cursor = context.getContentResolver().query(uri, projection, null, null, null);
                int column_index = cursor.getColumnIndexOrThrow("_data");
                if (cursor.moveToFirst()) {
                    String dst = cursor.getString(column_index);
                    cursor.close();
                    return dst;
                }
                cursor.close();
            } catch (Exception e) {
                if (cursor != null) {
                    cursor.close();
                }
            }
        } else if ("file".equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }
        return null;
    }

    /**
     * 下载文件。
     *
     * @param urlStr      下载文件的地址
     * @param savePath    保存目录
     * @param newFileName 保存到本地的文件名字
     */
    public static File downloadFile(String urlStr, String savePath, String newFileName) {
        File file = null;
        FileOutputStream fos = null;
        BufferedInputStream bis = null;
        InputStream httpIs = null;
        try {
            URL url = new URL(urlStr);
            URLConnection conn = url.openConnection();
            int fileSize = conn.getContentLength(); //获取文件大小

            String filePathUrl = conn.getURL().getFile();
            // Without a requested name the last segment of the URL's file part is used, and that
            // part can include a query string.
            String fileFullName = TextUtils.isEmpty(newFileName) ? filePathUrl.substring(filePathUrl.lastIndexOf(File.separatorChar) + 1) : newFileName;
            File target = new File(savePath + File.separatorChar + fileFullName);
            // The canonical-path check throws when the name escapes savePath, for example "../x"
            // under "/data/d" resolves to "/data/x"; the IOException handler then returns null.
            if (!isInsideDir(new File(savePath + File.separatorChar), target)) {
                throw new IOException("invalid file name: " + fileFullName);
            }
            file = target;

            if (!file.getParentFile().exists()) {
                file.getParentFile().mkdirs();
            }

            //获取远程文件流，
            httpIs = conn.getInputStream();
            bis = new BufferedInputStream(httpIs);
            fos = new FileOutputStream(file);

            byte[] buf = new byte[1024];
            int len = 0;
            int counter = 0;
            // Data is copied in chunks of up to 1024 bytes, and a progress percentage against the
            // reported content length is printed after each chunk.
            while ((len = bis.read(buf)) != -1) {
                counter += len;
                fos.write(buf, 0, len);

                int percentage = (counter * 100) / fileSize;
                System.out.println("下载进度：" + percentage + "%\n");
            }
        } catch (IOException e) {
            e.printStackTrace();
            // On any IOException the partly written file is deleted and null is returned, so a
            // non-null result means the whole stream was written.
            if (file != null) {
                file.delete();
            }
            file = null;
        } finally {
            Utils.closeQuietly(fos);
            Utils.closeQuietly(bis);
            Utils.closeQuietly(httpIs);
        }
        return file;
    }

    public static boolean isInsideDir(File dir, File file) throws IOException {
        String dirPath = dir.getCanonicalPath();
        // The trailing separator stops sibling prefixes from matching: "/data/dx/f" does not start
        // with "/data/d/", and the directory itself is also rejected.
        if (!dirPath.endsWith(File.separator)) {
            dirPath += File.separator;
        }
        return file.getCanonicalPath().startsWith(dirPath);
    }

    public static String getImagePath(Context context, Uri uri) {
        if (context == null) {
            return null;
        }

        String filePath = null;
        String[] filePathColumn = {MediaStore.Images.Media.DATA};
        Cursor cursor = context.getContentResolver().query(uri, filePathColumn, null, null,
                null);
        if (cursor == null) {
            return null;
        }
        // Every row is visited and the last row's value wins; with no rows the result stays null.
        while (cursor.moveToNext()) {
            int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
            filePath = cursor.getString(columnIndex);
        }
        cursor.close();
        return filePath;
    }


    /**
     * 复制文件到指定目录
     *
     * @param srcFile
     * @param newDir
     * @param newFileName
     * @return
     */
    public static File copyFile(File srcFile, String newDir, String newFileName) throws IOException {
        // A missing source gives null, while problems creating the target directory or copying
        // throw IOException to the caller after the stack trace is printed.
        if (null == srcFile || !srcFile.exists()) {
            return null;
        }

        FileInputStream inputStream = null;
        FileOutputStream outputStream = null;
        File newFile = null;

        try {
            inputStream = new FileInputStream(srcFile);

            File dirFile = new File(newDir);
            if (!dirFile.exists()) {
                if (!dirFile.mkdirs()) {
                    throw new IOException("can not create dir :" + newDir);
                }
            }
            newFile = new File(newDir, newFileName);

            // Copying a file onto itself is skipped because opening the FileOutputStream would
            // truncate the source before it is read; the input stream opened above is still closed
            // by the finally block.
            if (srcFile.getAbsoluteFile().equals(newFile.getAbsoluteFile())) {
                //没有复制的必要，直接返回原文件
                return srcFile;
            }

            newFile.setReadable(true, false);
            newFile.setExecutable(true, false);

            outputStream = new FileOutputStream(newFile);

            byte[] buffer = new byte[1444];
            int byteRead;
            while ((byteRead = inputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, byteRead);
            }

        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        } finally {
            Utils.closeQuietly(inputStream);
            Utils.closeQuietly(outputStream);
        }
        return newFile;
    }

    /**
     * 解析zip包并从包中得到相应文件的String
     *
     * @param inputStream
     * @return
     */
    public static String parseZIP(InputStream inputStream, String name) {
        if (inputStream != null) {
            try {
                ZipInputStream zipInputStream = new ZipInputStream(inputStream);
                BufferedReader bufferedReader = null;
                String fileStr = "";
                ZipEntry zipEntry = null;
                while ((zipEntry = zipInputStream.getNextEntry()) != null) {
                    if (!zipEntry.isDirectory()) {
                        if (zipEntry.getName().equals(name)) {
                            bufferedReader = new BufferedReader(new InputStreamReader(zipInputStream, "utf-8"));
                            StringBuffer fileSb = new StringBuffer();
                            String fileStrTmp = null;
                            while ((fileStrTmp = bufferedReader.readLine()) != null) {
                                // Each line gets "\n" appended, so CRLF endings become LF and the
                                // text always ends with a newline when the entry is non-empty.
                                fileSb.append(fileStrTmp).append("\n");
                            }
                            fileStr = fileSb.toString();
                        }
                    }
                    zipInputStream.closeEntry();
                }

                // The caller's stream is closed here as well as the zip wrapper.
                zipInputStream.close();
                inputStream.close();

                if (bufferedReader != null) {
                    bufferedReader.close();
                }

                return fileStr;
            } catch (IOException e) {
                LogUtil.error("parse zip file IOException:" + e.getMessage());
                return null;
            }
        }

        return null;
    }

    /**
     * 解析zip包并从包中得到相应文件的Bitmap对象
     *
     * @param inputStream
     * @return
     */
    public static Bitmap parseZIPBitmap(InputStream inputStream, String name) {
        if (inputStream != null) {
            try {
                ZipInputStream zipInputStream = new ZipInputStream(inputStream);
                ZipEntry zipEntry = null;
                Bitmap bitmap = null;
                while ((zipEntry = zipInputStream.getNextEntry()) != null) {
                    if (!zipEntry.isDirectory()) {
                        if (zipEntry.getName().equals(name)) {
                            bitmap = BitmapFactory.decodeStream(zipInputStream);
                        }
                    }
                    zipInputStream.closeEntry();
                }

                zipInputStream.close();
                inputStream.close();
                return bitmap;
            } catch (IOException e) {
                LogUtil.error("parse zip file IOException:" + e.getMessage());
                return null;
            }
        }

        return null;
    }

    /**
     * 解析zip包并从包中得到相应文件的String或Bitmap
     *
     * @param inputStream
     */
    public static void parseZIP(InputStream inputStream, List<String> names, onParseZipCallBack callBack) {
        if (inputStream != null && names != null) {
            try {
                ZipInputStream zipInputStream = new ZipInputStream(inputStream);
                BufferedReader bufferedReader = null;
                ZipEntry zipEntry = null;
                while ((zipEntry = zipInputStream.getNextEntry()) != null) {
                    String zipName = zipEntry.getName();
                    if (!zipEntry.isDirectory() && names.contains(zipName)) {
                        // A name without a dot uses the whole name as the suffix, so it is read as
                        // text.
                        String suffix = zipName.substring(zipName.lastIndexOf(".") + 1);
                        if (!FileUtil.isImage(suffix)) {
                            bufferedReader = new BufferedReader(new InputStreamReader(zipInputStream, "utf-8"));
                            StringBuffer fileSb = new StringBuffer();
                            String fileStrTmp = null;
                            while ((fileStrTmp = bufferedReader.readLine()) != null) {
                                fileSb.append(fileStrTmp).append("\n");
                            }
                            String fileStr = fileSb.toString();
                            if (callBack != null) {
                                callBack.onResult(zipName, fileStr);
                            }
                        } else {
                            if (callBack != null) {
                                callBack.onResult(zipName, BitmapFactory.decodeStream(zipInputStream));
                            }
                        }
                        names.remove(zipName);
                    }
                    zipInputStream.closeEntry();
                }

                zipInputStream.close();
                inputStream.close();

                if (bufferedReader != null) {
                    bufferedReader.close();
                }
            } catch (IOException e) {
                LogUtil.error("parse zip file IOException:" + e.getMessage());
            }

            // Runs even after an IOException, so names not yet reached at the time of the error
            // are also reported as ("", null), one callback per name.
            for (String name : names) {
                if (callBack != null) {
                    callBack.onResult("", null);
                }
            }
        }
    }

    /**
     * 获取根目录的绝对路径
     *
     * @return
     */
    public static String getSDPath() {
        // Returns "" instead of null when external storage is not mounted.
        File sdDir = null;
        boolean sdCardExist = Environment.getExternalStorageState().equals(
                android.os.Environment.MEDIA_MOUNTED); //判断sd卡是否存在
        if (sdCardExist) {
            sdDir = Environment.getExternalStorageDirectory();//获取根目录
        }

        if (sdDir == null) {
            return "";
        }
        return sdDir.toString();
    }

    /**
     * 判断是否是图片类型
     *
     * @param suffix 后缀
     * @return true是图片，false不是图片
     */
    public static boolean isImage(String suffix) {
        // The comparison ignores case, so "JPG" counts as an image while "gif" does not.
        String newSuffix = suffix.toLowerCase();
        return TextUtils.equals(newSuffix, "png") ||
                TextUtils.equals(newSuffix, "jpeg") ||
                TextUtils.equals(newSuffix, "jpg");
    }

    /**
     * 判断文件是否存在
     *
     * @param file
     * @return true：存在  false:不存在
     */
    public static boolean isExist(File file) {
        return file.exists();
    }

    /**
     * 判断文件是否存在
     */
    public static boolean isFileExistByPath(String path) {
        File file = new File(path);
        return file.exists();
    }

    public static void deleteDir(String filePath) {
        File file = new File(filePath);
        deleteDirWihtFile(file);
    }

    /**
     * 递归删除指定目录及其中的文件
     *
     * @param dir
     */
    public static void deleteDirWihtFile(File dir) {
        if (dir == null || !dir.exists() || !dir.isDirectory() || (dir.listFiles() == null))
            return;
        for (File file : dir.listFiles()) {
            if (file.isFile())
                file.delete(); // 删除所有文件
            else if (file.isDirectory())
                deleteDirWihtFile(file); // 递规的方式删除文件夹
        }
        dir.delete();// 删除目录本身
    }
}
