/*
 * Opens a native preview screen for one file named by the page. handle rejects an empty fileURL.
 * Otherwise it wraps the URL and the optional display name in a CommonFileModel and starts
 * FilePreviewActivity with FileSource.NORMAL.
 */
package com.pelvara.app.oa.hybrid.handlers;

import android.text.TextUtils;

import com.pelvara.app.oa.file.activity.FilePreviewActivity;
import com.pelvara.app.oa.hybrid.app.BaseHybridFragment;
import com.pelvara.app.oa.hybrid.bridge.BaseHandler;
import com.pelvara.app.oa.hybrid.bridge.JsResponse;
import com.pelvara.app.oa.hybrid.bridge.ResponseCallback;
import com.tencent.smtt.sdk.WebView;
import com.lanritor.file.model.CommonFileModel;
import com.lanritor.file.model.FileSource;

public class FilePreviewHandler extends BaseHandler<FilePreviewHandler.Params> {
    public FilePreviewHandler(BaseHybridFragment fragment) {
        super(fragment);
    }

    @Override
    public void handle(WebView webView, Params params, ResponseCallback callback, String functionName) {
        // isEmpty treats both null and "" as missing.
        if (TextUtils.isEmpty(params.fileURL)) {
            callback.respond(JsResponse.error("fileUrl not set!"));
        } else {
            CommonFileModel commonFileModel = new CommonFileModel(params.fileURL);
            // fileName is copied as given and may be null.
            commonFileModel.name = params.fileName;
            // No success response follows the launch; the callback is answered only on the error
            // path.
            FilePreviewActivity.runActivity(mActivity, FileSource.NORMAL, commonFileModel);
        }
    }

    class Params {
        String fileName;
        String fileURL;
    }
}
