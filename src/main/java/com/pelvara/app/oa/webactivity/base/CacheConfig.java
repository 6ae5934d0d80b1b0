/*
 * Keeps a cache manifest: a version string plus a map from each resource URL to its own version,
 * read from and written to JSON files of the form {"v": ..., "resource": [{"url": ..., "v":
 * ...}]}. load reads the file and hands the parsed object to parse, which records the file's
 * parent directory and fills the map. Any read or parse failure is logged and turns into a null
 * result instead of an exception, so callers must check load's return. After loading, putResource
 * and setVersion change the data in memory, and save writes it back in the same shape that parse
 * expects.
 */
package com.pelvara.app.oa.webactivity.base;

import com.pelvara.lib.sdk.log.Logger;
import com.pelvara.lib.sdk.utils.FileUtils;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CacheConfig {
    private String version;
    private String directory;

    // key是url, value是版本v
    private HashMap<String, String> resources = new HashMap<String, String>();

    /**
     * Private, so instances come only from load, which leaves directory set and the map filled.
     */
    private CacheConfig() {
    }

    public static CacheConfig load(File file) {
        CacheConfig config = null;
        JSONObject jsonObject = null;
        try {
            StringBuilder configContent = FileUtils.readFile(file.getAbsolutePath());
            // When readFile returns null or throws, jsonObject stays null and load returns null
            // without calling parse.
            if (configContent != null) {
                jsonObject = new JSONObject(configContent.toString());
            }
        } catch (Exception e) {
            Logger.e("CacheConfig", e.toString());
        }
        if (jsonObject != null) {
            // The directory is the folder that holds the manifest, for example "/data/cache" for
            // "/data/cache/res.json".
            config = parse(file.getParent(), jsonObject);
        }
        return config;
    }

    private static CacheConfig parse(String directory, JSONObject jsonObject) {
        CacheConfig config = null;
        config = new CacheConfig();
        config.directory = directory;
        // Without a top-level "v" key the whole file is rejected and the result is null.
        if (jsonObject.has("v")) {
            try {
                config.version = jsonObject.getString("v");
                // getJSONArray throws when "resource" is missing, and getString throws for any
                // entry without "url" or "v". The catch then discards the partly filled config, so
                // one bad entry rejects the whole file.
                JSONArray resources = jsonObject.getJSONArray("resource");
                for (int i = 0; i < resources.length(); i++) {
                    JSONObject resource = resources.getJSONObject(i);
                    config.resources.put(resource.getString("url"), resource.getString("v"));
                }
            } catch (JSONException e) {
                Logger.e("CacheConfig", "读取缓存配置文件失败: " + e.toString());
                config = null;
            }
        } else {
            Logger.e("CacheConfig", "no version value in res.json file...");
            config = null;
        }
        return config;
    }

    public void putResource(String url, String v) {
        resources.put(url, v);
    }

    /**
     * The key set is a live view of the map, so later putResource calls show up in it, and
     * removing a URL from it removes that entry.
     */
    public Set<String> getResourceUrls() {
        return resources.keySet();
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getVersion() {
        return version;
    }

    public String getResource(String url) {
        return resources.get(url);
    }

    public String getDirectory() {
        return directory;
    }

    /**
     * JSON and I/O errors are only logged, never thrown, so the caller cannot tell whether the
     * write succeeded. Opening the FileWriter replaces any earlier content of the file.
     */
    public void save(File file) {
        try {
            JSONArray jsonArray = new JSONArray();
            for (Map.Entry<String, String> entry : resources.entrySet()) {
                JSONObject resource = new JSONObject();
                resource.put("url", entry.getKey());
                resource.put("v", entry.getValue());
                jsonArray.put(resource);
            }
            JSONObject jsonObject = new JSONObject();
            // With org.json, putting a null version drops the "v" key, and load would then reject
            // the saved file.
            jsonObject.put("v", version);
            jsonObject.put("resource", jsonArray);
            FileWriter writer = null;
            try {
                writer = new FileWriter(file);
                writer.write(jsonObject.toString());
                writer.flush();
            } catch (IOException ioException) {
                Logger.e("CacheConfig", ioException.toString());
            } finally {
                if (writer != null) {
                    try {
                        writer.close();
                    } catch (IOException closeException) {
                        Logger.e("CacheConfig", closeException.toString());
                    }
                }
            }
        } catch (JSONException e) {
            Logger.e("CacheConfig", e.toString());
        }
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        // Prints the version followed by one indented line per URL and its version, in HashMap
        // order.
        sb.append("config version: ").append(version);
        for (Map.Entry<String, String> entry : resources.entrySet()) {
            sb.append("\n   ").append(entry.getKey()).append("    ").append(entry.getValue());
        }
        return sb.toString();
    }

}
