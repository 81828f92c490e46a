/*
 * Collects string params and files, then builds a multipart/form-data body. It hands that body,
 * with the common url, tag and headers, to a RequestCall, which posts it and reports upload
 * progress.
 */
package com.meizu.creator.commons.utils.okhttp.builder;

import com.meizu.creator.commons.utils.okhttp.RequestCall;

import java.io.File;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

/**
 * A multipart form post of params and files.
 */
public class PostFormBuilder extends OkHttpRequestBuilder<PostFormBuilder> {
    private Map<String, String> params;
    /**
     * Each entry is {form key, file name, File}, kept in the order added.
     */
    private final List<Object[]> files = new ArrayList<>();

    /**
     * Replaces any earlier params map instead of merging with it.
     */
    public PostFormBuilder params(Map<String, String> params) {
        this.params = params;
        return this;
    }

    public PostFormBuilder addFile(String key, String fileName, File file) {
        files.add(new Object[]{key, fileName, file});
        return this;
    }

    /**
     * Each file of the map goes under the same form key, named by its map key.
     */
    public PostFormBuilder files(String key, Map<String, File> files) {
        for (Map.Entry<String, File> file : files.entrySet()) {
            addFile(key, file.getKey(), file.getValue());
        }
        return this;
    }

    public RequestCall build() {
        MultipartBody.Builder body = new MultipartBody.Builder().setType(MultipartBody.FORM);
        if (params != null) {
            for (Map.Entry<String, String> param : params.entrySet()) {
                body.addFormDataPart(param.getKey(), param.getValue());
            }
        }
        // Param parts come first, then the file parts. Each file's content type is guessed from
        // its name, so "a.png" gives image/png, and a name the platform can't map falls back to
        // application/octet-stream.
        for (Object[] file : files) {
            String name = (String) file[1];
            String type = URLConnection.guessContentTypeFromName(name);
            body.addFormDataPart((String) file[0], name, RequestBody.create(
                    MediaType.parse(type == null ? "application/octet-stream" : type), (File) file[2]));
        }
        return new RequestCall(requestBuilder(), body.build(), id);
    }
}
