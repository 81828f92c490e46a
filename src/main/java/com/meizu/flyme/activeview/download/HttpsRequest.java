/*
 * Provides two HTTP helpers. The static request method POSTs UTF-8 form parameters and returns the
 * response body as text, or throws HttpLoadException. Each instance is bound to one local file.
 * Its download methods fetch a URL into that file and report progress to a listener. A 206 reply
 * is appended to the bytes already on disk, a 200 reply replaces them, and a 416 reply deletes the
 * file.
 */
package com.meizu.flyme.activeview.download;

import android.text.TextUtils;
import android.util.Pair;

import com.meizu.flyme.activeview.task.DownloadTask;
import com.meizu.flyme.activeview.utils.FileUtil;
import com.meizu.flyme.activeview.utils.HttpLoadException;
import com.meizu.flyme.activeview.utils.LogUtil;
import com.meizu.flyme.activeview.utils.Utility;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketException;
import java.net.URL;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;

public class HttpsRequest {
    /**
     * Used only to delete the target after a 416 reply; mDownloadFile wraps the same path for the
     * existence check, the length check and writing.
     */
    private String mFilePath;
    private File mDownloadFile;

    public HttpsRequest(String mFilePath) {
        this.mFilePath = mFilePath;
        mDownloadFile = new File(mFilePath);
    }

    /** 以POST方式请求数据并返回响应文本 */
    public static String request(String url, List<Pair<String, String>> parameters) throws HttpLoadException {
        // result is returned only after the whole body has been read; every failure path throws
        // instead, so callers get either text or an HttpLoadException.
        String result = null;
        InputStream in = null;
        OutputStream out = null;
        try {
            URL requestUrl = new URL(url);
            HttpURLConnection connection = (HttpURLConnection) requestUrl.openConnection();
            // Only https URLs are cast to HttpsURLConnection; for plain http the cast would fail,
            // so the protocol is checked first.
            if (requestUrl.getProtocol().toLowerCase().equals("https")) {
                HttpsURLConnection https = (HttpsURLConnection) connection;
                // https 域名验证
                https.setHostnameVerifier(DownloadHostnameVerifier.INSTANCE);
            }
            connection.setRequestProperty("User-Agent", "MEIZU");
            // Only the connect phase is bounded here (20 s); no read timeout is set on this
            // request.
            connection.setConnectTimeout(20000);
            connection.setRequestMethod("POST");
            // 允许输入输出流
            connection.setDoInput(true);
            connection.setDoOutput(true);
            connection.setUseCaches(false);
            out = connection.getOutputStream();
            // The body must be written before getResponseCode, because asking for the status sends
            // the request and ends the output phase.
            out.write(Utility.encodePostParameters(parameters, "UTF-8"));
            int statusCode = connection.getResponseCode();
            // Any status but 200, such as 204 or 302, raises HttpLoadException carrying that code.
            if (statusCode != HttpURLConnection.HTTP_OK) {
                throw new HttpLoadException(statusCode, "Server response code : " + statusCode);
            }
            in = connection.getInputStream();
            BufferedReader bufread = new BufferedReader(new InputStreamReader(in,"UTF-8"));
            StringBuffer buffer = new StringBuffer();
            String line = "";
            // readLine strips line endings and each line gets "\n" back, so "a\r\nb" comes back as
            // "a\nb\n" and a non-empty result always ends in a newline.
            while ((line = bufread.readLine()) != null) {
                buffer.append(line).append("\n");
            }
            result = buffer.toString();
        } catch (HttpLoadException e) {
            throw e;
        } catch (Exception e) {
            LogUtil.e("UrlRequest --> request Error: " + e.getMessage());
            throw new HttpLoadException(e.getMessage());
        } finally {
            // The finally block closes both streams whether the request succeeded or threw; a
            // close failure is printed, not rethrown.
            try {
                if (in != null)
                    in.close();
                if (out != null)
                    out.close();
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        }
        return result;
    }

    /**
     * Turns the string into a URL and delegates; a malformed URL or a listed exception yields
     * false instead of throwing.
     */
    public boolean download(final String urlStr, final List<Pair<String, String>> parameters, final DownloadTask.DownloadProgressListener listener) {
        try {
            return download(new URL(urlStr), parameters, listener);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (SocketException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Returns true when the file already matches the server length, or after a 200/206 body has
     * been copied without an HTML content type; every other outcome returns false.
     */
    public boolean download(final URL url, final List<Pair<String, String>> parameters, final DownloadTask.DownloadProgressListener listener) throws FileNotFoundException, SocketException {

        InputStream in = null;
        OutputStream out = null;
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) url.openConnection();
            if (url.getProtocol().toLowerCase().equals("https")) {
                HttpsURLConnection https = (HttpsURLConnection) connection;
                // https 域名验证
                https.setHostnameVerifier(DownloadHostnameVerifier.INSTANCE);
            }
            connection.setUseCaches(false);
            connection.setRequestProperty("User-Agent", "MEIZU");
            connection.setConnectTimeout(20000);
            connection.setReadTimeout(20000);

            // Redirects are not followed, so a 3xx reply falls through to the log line and returns
            // false.
            connection.setInstanceFollowRedirects(false);

            connection.setDoInput(true);
            // Parameters are sent as request headers, not as a body; any Range header for resuming
            // must come through here, since the method adds none itself.
            if (parameters != null && parameters.size() > 0) {
                for (Pair<String, String> pair : parameters) {
                    connection.setRequestProperty(pair.first, pair.second);
                }
            }
            int responseCode = connection.getResponseCode();
            LogUtil.i("responseCode:" + responseCode);
            String contentType = connection.getContentType();

            // 本地文件大小与服务端一致时视为已下载完成
            if (responseCode == HttpURLConnection.HTTP_OK && mDownloadFile.exists()
                    && connection.getContentLength() == mDownloadFile.length()) {
                // Example: a 200 reply with Content-Length 5000 and a 5000-byte local file returns
                // at once without reading the body. An unknown length is reported as -1 and never
                // equals a file length.
                return true;
            }

            if (responseCode == HttpURLConnection.HTTP_OK || responseCode == HttpURLConnection.HTTP_PARTIAL) {
                boolean result = true;
                // 返回HTML页面时视为下载失败
                if (!TextUtils.isEmpty(contentType)) {
                    // The body is still copied into the file below, but the method then returns
                    // false.
                    if (contentType.contains("text/html")) {
                        LogUtil.e(contentType);
                        result = false;
                    }
                }
                in = connection.getInputStream();
                // 拼凑出现断点续传所需要的总文件大小
                final long downloadedLength = responseCode == HttpURLConnection.HTTP_PARTIAL ? mDownloadFile.length() : 0;
                // Example: a 206 reply with Content-Length 6000 and 4000 bytes on disk gives
                // fileLength 10000.
                final long fileLength = connection.getContentLength() + downloadedLength;
                // A partial reply is appended to the bytes kept before; a full reply replaces the
                // file, and the progress sum below adds the length held before writing.
                out = new FileOutputStream(mDownloadFile, responseCode == HttpURLConnection.HTTP_PARTIAL);
                FileUtil.copyStream(in, out, new DownloadTask.DownloadProgressListener() {
                    @Override
                    public void onProgress(float progress) {
                        // The zero check avoids dividing by fileLength 0. With the numbers above,
                        // a reported progress of 2000 gives (2000 + 4000) / 10000 = 0.6.
                        if (listener != null && fileLength != 0) {
                            float fractionValue = (progress + downloadedLength) / fileLength;
                            listener.onProgress(fractionValue);
                        }
                    }
                });
                // Returning from inside try still runs the finally block, so the streams and the
                // connection are closed.
                return result;
            } else if(responseCode == 416){
                FileUtil.deleteFile(mFilePath);
            }
            // Reached for 3xx, 4xx and 5xx replies other than 416, and after the 416 deletion.
            LogUtil.e("responseCode" + responseCode);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (SocketException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Each close runs in its own try, so a failure closing the input does not stop the
            // output from being closed or the connection from being disconnected.
            if (in != null)
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            if (out != null)
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            if (connection != null)
                connection.disconnect();
        }
        return false;
    }
}
