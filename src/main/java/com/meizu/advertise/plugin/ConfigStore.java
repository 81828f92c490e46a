/*
 * Persists a list of ConfigEntity records as a JSON array in a single file, one object per entity
 * with the keys version_name, version_code and exception. write replaces the whole file, and read
 * rebuilds the list in the same order, so the two methods round-trip each other.
 */
package com.meizu.advertise.plugin;

import android.text.TextUtils;

import com.meizu.logging.LogUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ConfigStore {

    static List<ConfigEntity> read(File path) throws Exception {
        List<ConfigEntity> list = new ArrayList<ConfigEntity>();
        // A missing or empty file yields an empty list rather than an error. Malformed JSON
        // throws.
        if(!path.exists()) {
            return list;
        }
        String json = FileUtils.readString(path);
        if(TextUtils.isEmpty(json)) {
            return list;
        }
        JSONArray array = new JSONArray(json);
        for(int i = 0; i < array.length(); i++) {
            JSONObject object = array.getJSONObject(i);
            // The opt getters fill absent keys with defaults: an empty string, 0 and false.
            String versionName = object.optString("version_name");
            int versionCode = object.optInt("version_code");
            boolean exception = object.optBoolean("exception");
            ConfigEntity entity = new ConfigEntity();
            entity.setVersionName(versionName);
            entity.setVersionCode(versionCode);
            entity.setException(exception);
            list.add(entity);
        }
        LogUtil.debug("get config: " + list);
        return list;
    }

    static void write(List<ConfigEntity> list, File path) throws Exception {
        LogUtil.debug("update config: " + list);
        JSONArray array = new JSONArray();
        for(ConfigEntity entity : list) {
            JSONObject object = new JSONObject();
            object.put("version_name", entity.getVersionName());
            object.put("version_code", entity.getVersionCode());
            object.put("exception", entity.isException());
            array.put(object);
        }
        // Overwrites the file's previous contents entirely.
        FileUtils.writeString(array.toString(), path);
    }
}
