/*
 * Passes a web page's download request to the native download service and reports the result back
 * through one callback. handle reads "url" and an optional "header" object, builds a DownloadFile
 * from them, and gives DownloadService.download a listener. The listener can answer the same
 * callback many times. While the transfer runs it sends status 0 with a progress value. On success
 * it sends status 1 with the file path, and on failure it sends an error. Both success and failure
 * also show a long toast.
 */
package com.pelvara.app.oa.hybrid.handlers;

import android.widget.Toast;

import com.pelvara.app.oa.file.download.DownloadListener;
import com.pelvara.app.oa.file.download.DownloadService;
import com.pelvara.app.oa.file.model.DownloadFile;
import com.pelvara.app.oa.hybrid.app.BaseHybridFragment;
import com.pelvara.app.oa.hybrid.bridge.BaseHandler;
import com.pelvara.app.oa.hybrid.bridge.JsResponse;
import com.pelvara.app.oa.hybrid.bridge.ResponseCallback;
import com.pelvara.lib.sdk.log.Logger;
import com.tencent.smtt.sdk.WebView;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class DownloadHandler extends BaseHandler<JSONObject> {
    public DownloadHandler(BaseHybridFragment fragment) {
        super(fragment);
    }

    @Override
    public void handle(final WebView webView, JSONObject params, final ResponseCallback callback, String functionName) {
        // A missing url gets an error at once, and no download starts.
        if (!params.has("url")) {
            callback.respond(JsResponse.error("you must set url!"));
        } else {
            try {
                final String url = params.getString("url");
                // Stays empty when "header" is absent, so the download carries no extra request
                // headers.
                Map<String, String> headers = new HashMap<>();
                if (params.has("header")) {
                    JSONObject jsonObject = params.getJSONObject("header");
                    if (jsonObject != null) {
                        // Each key of the header object becomes one entry in the map, with its
                        // value read through getString.
                        Iterator ite = jsonObject.keys();
                        while (ite.hasNext()) {
                            String key = (String) ite.next();
                            headers.put(key, jsonObject.getString(key));
                        }
                    }
                }
                // Only the url and headers come from the page; the other DownloadFile arguments
                // are left null or zero.
                DownloadFile downloadFile = new DownloadFile(url, null, null, 0L, headers);
                DownloadService.download(mActivity, downloadFile, new DownloadListener() {
                    @Override
                    public void onDownloadProgressChange(double progress) {
                        JSONObject jsonObject = new JSONObject();
                        try {
                            jsonObject.put("status", 0);
                            jsonObject.put("progress", progress);
                        } catch (JSONException e) {
                            Logger.log(TAG, e.toString());
                        }
                        callback.respond(JsResponse.success(jsonObject));
                    }

                    @Override
                    public void onDownloadSuccess(File file) {
                        Toast.makeText(mActivity, "下载到" + file.getAbsolutePath(), Toast.LENGTH_LONG).show();
                        JSONObject jsonObject = new JSONObject();
                        try {
                            // Status 1 marks the last success message of a download.
                            jsonObject.put("status", 1);
                            jsonObject.put("filePath", file.getAbsoluteFile());
                        } catch (JSONException e) {
                            Logger.log(TAG, e.toString());
                        }
                        callback.respond(JsResponse.success(jsonObject));
                    }

                    @Override
                    public void onDownloadFailure() {
                        Toast.makeText(mActivity, "下载失败", Toast.LENGTH_LONG).show();
                        // A failure sends an error, not a status field.
                        callback.respond(JsResponse.error("download failed"));
                    }
                });
            } catch (JSONException e) {
                Logger.log(TAG, e.toString());
            }
        }
    }
}
