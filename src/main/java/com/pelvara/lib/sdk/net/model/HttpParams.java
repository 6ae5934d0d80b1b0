/*
 * Collects request parameters in two insertion-ordered maps, text values for the query or form and
 * files for a multipart body, skipping null keys and values. A repeated key replaces the earlier
 * value and keeps its first position. Each added file gets its own name and a MIME type guessed
 * from that name.
 */
package com.pelvara.lib.sdk.net.model;

import java.io.File;
import java.net.FileNameMap;
import java.net.URLConnection;
import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.MediaType;

/**
 * Query or form parameters and the files of a multipart upload.
 */
public class HttpParams {
    public LinkedHashMap<String, String> urlParamsMap = new LinkedHashMap<>();
    public LinkedHashMap<String, FileParam> fileParamsMap = new LinkedHashMap<>();

    public void put(String key, String value) {
        if (key != null && value != null) {
            urlParamsMap.put(key, value);
        }
    }

    public void put(Map<String, String> params) {
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                put(entry.getKey(), entry.getValue());
            }
        }
    }

    public void put(HttpParams params) {
        if (params != null) {
            // Copies both maps as they are, so the given params' values replace same-key values
            // here.
            urlParamsMap.putAll(params.urlParamsMap);
            fileParamsMap.putAll(params.fileParamsMap);
        }
    }

    public void put(String key, File file) {
        if (key != null && file != null) {
            fileParamsMap.put(key, new FileParam(file, file.getName(), guessMimeType(file.getName())));
        }
    }

    private static MediaType guessMimeType(String fileName) {
        FileNameMap fileNameMap = URLConnection.getFileNameMap();
        String contentType = fileNameMap.getContentTypeFor(fileName.replace("#", ""));
        // The platform's file-name map decides the type; a name it does not know gets
        // application/octet-stream.
        return MediaType.parse(contentType == null ? "application/octet-stream" : contentType);
    }

    public static class FileParam {
        public File file;
        public String fileName;
        public MediaType contentType;

        public FileParam(File file, String fileName, MediaType contentType) {
            this.file = file;
            this.fileName = fileName;
            this.contentType = contentType;
        }
    }
}
