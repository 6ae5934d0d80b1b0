/*
 * Describes one file to fetch: source URL, local file name, target directory, expected size and
 * request headers, plus an id and key that the class only stores. Every constructor chains to the
 * five-argument one, which fills in a missing name and directory. Setters return this so calls can
 * be chained, and getPath joins the directory and the name into one absolute path.
 */
package com.pelvara.app.oa.file.model;

import com.lanritor.file.util.FileStorage;

import java.io.File;
import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class DownloadFile implements Serializable {

    private String id;
    private String key;
    private String url;
    private String name;
    private String targetDir;
    private long size;
    private Map<String, String> header;

    public static DownloadFile newInstance(){
        return new DownloadFile("");
    }

    public DownloadFile(String url) {
        this(url, null);
    }

    public DownloadFile(String url, String name) {
        this(url, name, null);
    }

    public DownloadFile(String url, String name, String targetDir) {
        this(url, name, targetDir, 0, null);
    }

    public DownloadFile(String url, String name, String targetDir, long size) {
        this(url, name, targetDir, size, null);
    }

    public DownloadFile(String url, String name, String targetDir, long size,
                        Map<String, String> header) {
        this.url = url;
        // With no name given, the substring starts at the last '/', so the slash is kept: a URL
        // ending in "/docs/a.pdf" gives "/a.pdf", and a URL with no slash is used whole. The url
        // must not be null on this branch, or the call throws NullPointerException.
        this.name = name == null ? url.substring(Math.max(0, url.lastIndexOf('/'))) : name;
        // A null directory falls back to the shared download directory from FileStorage.
        this.targetDir = targetDir == null ? FileStorage.downloadDir : targetDir;
        this.size = size;
        this.header = header;
    }

    public String getTargetDir() {
        // The default is applied again here because setTargetDir can store null after
        // construction.
        return targetDir == null ? FileStorage.downloadDir : targetDir;
    }

    public String getPath() {
        return new File(targetDir, name).getAbsolutePath();
    }

    public DownloadFile setTargetDir(String targetDir) {
        this.targetDir = targetDir;
        return this;
    }

    public String getName() {
        return name;
    }

    public DownloadFile setName(String name) {
        this.name = name;
        return this;
    }

    public String getUrl() {
        return url;
    }

    public DownloadFile setUrl(String url) {
        this.url = url;
        return this;
    }

    public Map<String, String> getHeader() {
        // When no headers were set, a new empty map comes back on each call, so entries put into
        // it are not kept.
        return header == null ? new HashMap<String, String>() : header;
    }

    /**
     * Unlike the constructor, which takes any Map, this setter takes only a HashMap.
     */
    public DownloadFile setHeader(HashMap<String, String> header) {
        this.header = header;
        return this;
    }

    public DownloadFile setSize(long size){
        this.size = size;
        return this;
    }

    public long getSize() {
        return size;
    }

    public DownloadFile setId(String id) {
        this.id = id;
        return this;
    }

    public String getId() {
        return id;
    }

    public DownloadFile setKey(String key) {
        this.key = key;
        return this;
    }

    public String getKey() {
        return key;
    }
}
