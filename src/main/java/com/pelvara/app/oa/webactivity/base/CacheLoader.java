/*
 * Mirrors web resources from baseUrl into a per-host directory and serves them to the WebView as
 * intercepted responses. extractAssets seeds that directory from a bundled zip once per sign
 * value. checkUpdate downloads the version manifest to a .temp copy, deletes entries dropped from
 * it, refetches entries that changed or are missing, and saves the result over the cached
 * manifest. Keys ending in resource.json are nested manifests handled by fetchConfig, which
 * findManifestFor later finds by walking URL path segments. interceptRequest answers from a cached
 * file when one exists, otherwise streams the network response through a pipe while a worker
 * thread writes it to disk.
 */
package com.pelvara.app.oa.webactivity.base;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import com.pelvara.lib.sdk.log.Logger;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.utils.FileUtils;
import com.tencent.smtt.export.external.interfaces.WebResourceResponse;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * load data from network and cache it locally
 */

public class CacheLoader {
    /**
     * Start timestamps keyed by label, shared by every instance and thread, so recordStart and
     * recordStop touch it only inside synchronized blocks.
     */
    private static final HashMap<String, Long> funcStartTimes = new HashMap<>();
    private String cacheDir;
    /**
     * The rev.json default is always replaced by the constructor argument.
     */
    private String baseUrl, versionFileName = "rev.json";
    private Context context;
    private String TAG = CacheLoader.class.getName();
    /**
     * Nested manifests keyed by their directory path ending in "/"; once stored, an entry is not
     * reloaded for the life of this loader.
     */
    private HashMap<String, CacheConfig> manifestCache = new HashMap<>();

    public CacheLoader(Context context, String baseUrl, String versionFileName) {

        this.baseUrl = baseUrl;
        this.context = context;
        this.versionFileName = versionFileName;
        // Paths are later built by plain concatenation such as cacheDir + versionFileName, so they
        // only line up when baseUrl ends with "/", giving a cacheDir that also ends with "/".
        cacheDir = CachePathResolver.getCacheDir(this.baseUrl);

        File file = new File(cacheDir);
        if (!file.exists()) {
            Logger.debug("CacheLoader", "mkdir: " + cacheDir + " " + file.mkdirs());
        }
    }

    /**
     * The sign is compared with the value stored under baseUrl; on a match the listener runs at
     * once on the caller's thread, otherwise the zip is unpacked on a new thread and the listener
     * runs there, after success or failure alike. A null sign throws here.
     */
    public void extractAssets(final String assetPath, String sign, final CompleteListener listener) {
        final SharedPreferences prefs = context.getSharedPreferences("CacheLoader", Context.MODE_PRIVATE);
        final String oldSign = prefs.getString(baseUrl, null);
        if (sign.equals(oldSign)) {
            log("no need to extracted again...");
            listener.onComplete();
            return;
        } else {
            // The sign is recorded before unzipping; the catch block removes it again so a failed
            // extraction is retried on the next call.
            prefs.edit().putString(baseUrl, sign).apply();
        }

        new Thread(new Runnable() {
            @Override
            public void run() {
                log("extract resources： " + assetPath);
                try {
                    recordStart("CacheLoader ExtractAsset...");
                    FileUtils.unzipAsset(assetPath, cacheDir);
                    recordStop("CacheLoader ExtractAsset...");
                    listener.onComplete();
                } catch (IOException e) {
                    log(e.getMessage());
                    prefs.edit().remove(baseUrl).apply();
                    log(e.toString());
                    e.printStackTrace();
                    listener.onComplete();
                }
            }
        }).start();
    }

    /**
     * Runs checkUpdate on a new thread with no completion callback.
     */
    public void checkUpdateAsync() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                checkUpdate();
            }
        }).start();
    }

    public void checkUpdate() {

        // download new version file
        log("checkUpdate...");
        log("download version file: ", baseUrl + versionFileName);
        // The new manifest goes to a .temp file so the cached one stays available as the baseline
        // for comparison.
        downloadFile(baseUrl + versionFileName, new File(cacheDir + versionFileName + ".temp"));

        // find differences and download new files
        File cachedVersionFile = new File(cacheDir + versionFileName);
        CacheConfig oldCache = CacheConfig.load(cachedVersionFile);
        CacheConfig newCache = CacheConfig.load(new File(cacheDir + versionFileName + ".temp"));

        log("old version file: \n" + oldCache);
        log("new version file: \n" + newCache);

        if (newCache != null) {
            if (oldCache != null) {
                Set<String> oldResourceUrls = new HashSet<>(oldCache.getResourceUrls()),
                        newResourceUrls = new HashSet<>(newCache.getResourceUrls());


                // delete unused resource
                newResourceUrls.retainAll(oldResourceUrls);
                oldResourceUrls.removeAll(newResourceUrls);

                for (String url : oldResourceUrls) {
                    // The canonical-path check keeps keys such as "../x" from deleting anything
                    // outside cacheDir.
                    if (!isWithinDir(cacheDir, cacheDir + url)) {
                        log("skip path outside cache: ", url);
                        continue;
                    }
                    deleteFile(cacheDir + url);
                }
            }

            for (String key : newCache.getResourceUrls()) {
                log("check res", key);

                if (!isWithinDir(cacheDir, cacheDir + key)) {
                    log("skip path outside cache: ", key);
                    continue;
                }

                // A resource is skipped only when its file exists and both manifests record the
                // same non-empty value for it.
                if (fileExists(cacheDir + key) && isResourceUnchanged(key, newCache, oldCache)) {
                    continue;
                }

                log("update :", key);

                boolean success = key.endsWith("resource.json") ? fetchConfig(baseUrl + key) : fetchResource(baseUrl + key);
                if (!success) {
                    // On a failed fetch the saved manifest keeps the old version and the old value
                    // for this key (or "0" without an old manifest), so it never claims new
                    // content that was not downloaded and the key is retried next time.
                    newCache.setVersion(oldCache == null ? "0" : oldCache.getVersion());
                    newCache.putResource(key, oldCache == null ? "0" : oldCache.getResource(key));
                }
            }

            // Reached only when the new manifest loaded, so a failed manifest download leaves the
            // cached manifest unchanged.
            newCache.save(cachedVersionFile);
        }
    }

    /**
     * Downloads a nested manifest to a .temp sibling, deletes local files whose recorded value
     * changed so they are fetched again on demand, then renames the temp file into place. Files
     * dropped from the manifest are not removed here. Returns false when the new manifest cannot
     * be loaded.
     */
    public boolean fetchConfig(String url) {

        // download config file first
        String path = toLocalPath(url);
        File versionFile = new File(path + ".temp");
        File dir = versionFile.getParentFile();
        if (!dir.exists()) dir.mkdirs();

        log("fetchConfig: ", url, " --> ", versionFile.getAbsolutePath());

        downloadFile(url, versionFile);

        // find differences and delete outdated files
        File cachedVersionFile = new File(path);
        CacheConfig oldCache = CacheConfig.load(cachedVersionFile);
        CacheConfig newCache = CacheConfig.load(versionFile);

        log("old config: \n" + oldCache);
        log("new config: \n" + newCache);

        if (newCache != null) {

            // Trims to the manifest's directory including the slash, e.g. ".../m/resource.json"
            // becomes ".../m/", so keys resolve relative to it.
            path = path.substring(0, path.lastIndexOf("/") + 1);

            for (String key : newCache.getResourceUrls()) {
                if (!isWithinDir(cacheDir, path + key)) {
                    log("skip path outside cache: ", key);
                    continue;
                }
                if (fileExists(path + key) && !isResourceUnchanged(key, newCache, oldCache)) {
                    deleteFile(path + key);
                }
            }

            // rename file from temp to official
            if (cachedVersionFile.exists()) {
                // The old copy is deleted first so the rename has no existing target to collide
                // with.
                cachedVersionFile.delete();
            }

            return versionFile.renameTo(cachedVersionFile);
        }

        return false;
    }

    /**
     * Any existing file is deleted before downloading, so its presence afterwards is the success
     * signal; downloadFile leaves no file when it returns early and deletes a partial one on
     * error.
     */
    public boolean fetchResource(String url) {
        String path = toLocalPath(url);
        File file = new File(path);

        if (!isWithinDir(cacheDir, path)) return false;
        if (file.isDirectory()) return false;

        File dir = file.getParentFile();
        if (!dir.exists()) dir.mkdirs();
        if (file.exists()) file.delete();

        log("fetchRes: ", url, " --> ", file.getAbsolutePath());

        downloadFile(url, file);
        return file.exists();
    }

    public final void deleteFile(String filePath) {
        File file = new File(filePath);
        if (file.exists()) {
            log("delete old : ", file.delete() + " ", filePath);
        } else {
            log("delete old : not found...");
        }
    }

    /**
     * Canonical paths resolve ".." and symlinks; requiring the trailing separator rejects the base
     * itself and siblings sharing a prefix, e.g. base /c/app and target /c/app2/x. An IOException
     * counts as outside.
     */
    private static boolean isWithinDir(String baseDir, String path) {
        try {
            String base = new File(baseDir).getCanonicalPath();
            String target = new File(path).getCanonicalPath();
            return target.startsWith(base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    public static boolean fileExists(String localPath) {
        File file = new File(localPath);
        return file.exists();
    }

    public File getCachedFile(String url) {
        File cachedFile = new File(toLocalPath(url));
        // Directories and missing paths both yield null.
        return cachedFile.exists() && cachedFile.isFile() ? cachedFile : null;
    }

    public String toLocalPath(String url) {
        int index = url.lastIndexOf("#");
        if (index > 0) {
            url = url.substring(0, index);
        }
        return url.replace(baseUrl, cacheDir);
    }

    public boolean isResourceUnchanged(String key, CacheConfig newVersion, CacheConfig oldVersion) {
        // False without an old manifest or with an empty old value, so such entries are always
        // refetched; a missing new value never equals the old one.
        return oldVersion != null && !TextUtils.isEmpty(oldVersion.getResource(key)) && oldVersion.getResource(key).equals(newVersion.getResource(key));
    }

    /**
     * Returns silently, leaving the target untouched, on an empty URL, null target or null stream;
     * callers detect success by checking whether the file exists. Bytes are copied in 512-byte
     * chunks and a partial file is deleted on any exception.
     */
    public static void downloadFile(String urlStr, File targetFile) {
        if (TextUtils.isEmpty(urlStr) || targetFile == null) return;
        InputStream is = PelvaraRestClient.openInputStream(urlStr);
        if (is == null) return;
        FileOutputStream fos = null;
        BufferedInputStream bis = null;
        try {
            bis = new BufferedInputStream(is);
            fos = new FileOutputStream(targetFile);
            byte buffer[] = new byte[512];
            int numReadBytes;
            while ((numReadBytes = bis.read(buffer)) > 0) {
                fos.write(buffer, 0, numReadBytes);
            }
        } catch (Exception e) {
            if (targetFile.exists()) targetFile.delete();
            e.printStackTrace();
        } finally {
            try {
                if (bis != null) {
                    bis.close();
                }
                if (fos != null) {
                    fos.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    private CacheConfig findManifestFor(String url) {
        List<String> urlSegments = Uri.parse(url).getPathSegments();

        // no path segments
        if (urlSegments.size() < 1) return null;

        // root path
        if (urlSegments.size() == 1) {
            return CacheConfig.load(new File(cacheDir + versionFileName));
        }

        // search in sub dir
        String path = cacheDir + urlSegments.get(0) + "/";
        for (int i = 1; i < urlSegments.size(); i++) {
            File f = new File(path + "resource.json");
            if (f.exists()) {
                if (!manifestCache.containsKey(path)) {
                    manifestCache.put(path, CacheConfig.load(f));
                    return manifestCache.get(path);
                }
                return manifestCache.get(path);
            }

            path += urlSegments.get(i) + "/";
        }

        return null;
    }

    /**
     * A null return lets the WebView load the URL itself.
     */
    public WebResourceResponse interceptRequest(String url) {
        // only load network file within domain
        if (!url.startsWith(baseUrl)) {
            log("domain not match: ", url);
            return null;
        }

        // Cuts at the first '#', whereas toLocalPath cuts at the last one.
        url = url.split("#")[0];

        CacheConfig manifest = findManifestFor(url);
        if (manifest != null) {
            return respondFor(url, manifest);
        }

        log("no config for ", url);

        return null;
    }

    private WebResourceResponse respondFor(String url, CacheConfig manifest) {
        File cached = getCachedFile(url);
        if (cached != null) {
            log("cached: ", url);
            return openCachedFile(cached);
        }

        // The key is the local path with the manifest's directory and a slash removed; only URLs
        // listed in the manifest are fetched and cached.
        String key = toLocalPath(url).replace(manifest.getDirectory() + "/", "");
        if (manifest.getResourceUrls().contains(key)) {
            return loadAndCache(url);
        }

        log("no cache for ", url);

        return null;
    }

    /**
     * Returns immediately with a response reading from the pipe while a worker copies network
     * bytes to both a temp file and the pipe. The pipe's writes block until the WebView reads, and
     * closing the pipe in finally gives the reader end of stream even after an error. Returns null
     * if the network stream or the pipe cannot be opened.
     */
    public WebResourceResponse loadAndCache(final String url) {
        log("loadAndCache: " + url);
        WebResourceResponse ret = null;
        final InputStream input = PelvaraRestClient.openInputStream(url);
        if (input != null) {
            final PipedOutputStream output = new PipedOutputStream();
            PipedInputStream is = null;
            try {
                is = new PipedInputStream(output);
            } catch (IOException e) {
                log("loadAndCache failed: ", url);
                e.printStackTrace();
                return ret;
            }
            // copy the network stream into the cache file and the pipe at the same time
            new Thread(new Runnable() {
                @Override
                public void run() {
                    BufferedInputStream bis = null;
                    FileOutputStream fos = null;
                    File file = new File(toLocalPath(url));
                    File temp = null;
                    if (!file.getParentFile().exists()) {
                        file.getParentFile().mkdirs();
                    }
                    try {
                        try {
                            bis = new BufferedInputStream(input);
                            // The temp file sits in the target directory, so the rename stays on
                            // one filesystem and the real file appears only once complete.
                            temp = File.createTempFile("cache", ".temp", file.getParentFile());
                            fos = new FileOutputStream(temp);
                            byte buf[] = new byte[512];
                            int read;
                            while ((read = bis.read(buf)) > 0) {
                                fos.write(buf, 0, read);
                                output.write(buf, 0, read);
                            }
                            output.flush();
                            fos.close();
                            // A failed rename discards the temp file; the reader has still
                            // received the full body through the pipe.
                            if (!temp.renameTo(file)) {
                                temp.delete();
                            }
                        } catch (Exception e) {
                            if (temp != null && temp.exists()) {
                                temp.delete();
                            }
                        }
                    } finally {
                        try {
                            output.close();
                            if (fos != null)
                                fos.close();
                            if (bis != null) {
                                bis.close();
                            }
                        } catch (IOException ignored) {
                        }
                    }
                }
            }).start();
            ret = new WebResourceResponse("", "", is);
        }
        return ret;
    }

    /**
     * Returns null if the file cannot be opened; status and reason are set only on Lollipop and
     * later.
     */
    private WebResourceResponse openCachedFile(File file) {
        WebResourceResponse ret = null;
        try {
            ret = new WebResourceResponse(null, null, new FileInputStream(file));
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                ret.setStatusCodeAndReasonPhrase(200, "OK");
            }
        } catch (FileNotFoundException e) {
            Logger.error("CacheLoader", "Error loading cached file: " + file.getPath() + "\n" + e.toString());
        }
        return ret;
    }

    /**
     * Parts are joined with trailing spaces and logged only in debug builds.
     */
    protected void log(String... text) {
        if (Logger.isDebug()) {
            StringBuilder msg = new StringBuilder();
            for (String str : text) {
                msg.append(str).append(" ");
            }
            Logger.debug(TAG, msg.toString());
        }
    }

    public interface CompleteListener {
        void onComplete();
    }

    /**
     * Stores System.nanoTime under the label; a second start with the same label replaces the
     * first.
     */
    public static void recordStart(String funcName)
    {
        Logger.error(CacheLoader.class.getSimpleName(), "start: " + Thread.currentThread().getName());
        Long millis = System.nanoTime();
        synchronized(funcStartTimes)
        {
            funcStartTimes.put(funcName, millis);
        }
    }

    /**
     * Removes the start time and logs the elapsed nanoseconds divided by 1,000,000, e.g.
     * 25,000,000 ns prints 25ms; a missing start logs an error message instead.
     */
    public static void recordStop(String funcName)
    {
        Logger.error(CacheLoader.class.getSimpleName(), "stop: " + Thread.currentThread().getName());
        Long millis = System.nanoTime();
        long start = 0L;
        synchronized(funcStartTimes)
        {
            Long aux = funcStartTimes.remove(funcName);
            if (aux != null)
                start = aux.longValue();
        }
        if (start > 0L)
            Logger.debug(CacheLoader.class.getSimpleName(), funcName + " time: " + (millis.longValue() - start) / 1000000 + "ms");
        else
            Logger.debug(CacheLoader.class.getSimpleName(), funcName + " wrong functime, not call startRecordFunc");
    }
}
