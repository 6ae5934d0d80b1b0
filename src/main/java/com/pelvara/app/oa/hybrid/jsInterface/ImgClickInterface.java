/*
 * Lets page script report a tapped image. The URL is matched against the list given at
 * construction, and a preview opens over that whole list, starting at the tapped image.
 */
package com.pelvara.app.oa.hybrid.jsInterface;

import android.content.Context;
import android.webkit.JavascriptInterface;

import com.pelvara.app.oa.file.activity.ScanImagesActivity;
import com.lanritor.file.model.FileSource;

import java.util.List;

public class ImgClickInterface {

    private Context mContext;
    private List<String> urlArr;

    public ImgClickInterface(Context context, List<String> urlArr) {
        this.urlArr = urlArr;
        mContext = context;
    }

    @JavascriptInterface
    public void onImageClick(String imgUrl) {
        if (urlArr != null && mContext != null) {
            // indexOf uses equals and returns the first match; for ["a","b"] and "b" it gives 1,
            // and a URL not in the list gives -1, so nothing opens.
            int location = urlArr.indexOf(imgUrl);
            if (location != -1) {
                ScanImagesActivity.ActionForPreview(mContext, urlArr, location, FileSource.OUTSIDE);
            }
        }
    }
}
