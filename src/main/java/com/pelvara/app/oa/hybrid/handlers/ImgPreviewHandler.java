/*
 * Opens the native image browser on a list of image URLs from the page, starting at a given index.
 */
package com.pelvara.app.oa.hybrid.handlers;

import com.pelvara.app.oa.file.activity.ScanImagesActivity;
import com.pelvara.app.oa.hybrid.app.BaseHybridFragment;
import com.pelvara.app.oa.hybrid.bridge.BaseHandler;
import com.pelvara.app.oa.hybrid.bridge.JsResponse;
import com.pelvara.app.oa.hybrid.bridge.ResponseCallback;
import com.tencent.smtt.sdk.WebView;
import com.lanritor.file.model.FileSource;

import java.util.List;

public class ImgPreviewHandler extends BaseHandler<ImgPreviewHandler.Params> {
    public ImgPreviewHandler(BaseHybridFragment fragment) {
        super(fragment);
    }

    @Override
    public void handle(WebView webView, Params params, ResponseCallback callback, String functionName) {
        // A null or empty list gets an error, and no screen opens.
        if (params.imageURLs == null || params.imageURLs.size() <= 0) {
            callback.respond(JsResponse.error("no imageURLs set!"));
        } else {
            // index is passed on as given; as an int field it is 0 unless set. No success response
            // is sent after the launch.
            ScanImagesActivity.ActionForPreviewWithFileSource(mActivity,
                    params.imageURLs, params.index, FileSource.NORMAL);
        }
    }

    class Params {
        List<String> imageURLs;
        int index;
    }
}
