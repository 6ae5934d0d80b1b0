/*
 * A WebChromeClient that copies every page console message into the debug log, tagged with
 * HybridActivity's simple name. It also makes sure the video poster is never null.
 */
package com.pelvara.app.oa.webactivity.base;

import android.graphics.Bitmap;

import com.pelvara.app.oa.hybrid.app.HybridActivity;
import com.pelvara.lib.sdk.log.Logger;
import com.tencent.smtt.export.external.interfaces.ConsoleMessage;
import com.tencent.smtt.sdk.WebChromeClient;

public class WebActivityChromeClient extends WebChromeClient {

    @Override
    public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
        Logger.d(HybridActivity.class.getSimpleName(), String.format("%s: Line %d : %s",
                consoleMessage.sourceId(), consoleMessage.lineNumber(), consoleMessage.message()));
        return super.onConsoleMessage(consoleMessage);
    }

    /**
     * 网页视频的默认封面，为空时返回 1x1 的占位图。
     */
    @Override
    public Bitmap getDefaultVideoPoster() {
        Bitmap theBmp = super.getDefaultVideoPoster();
        if (theBmp == null) {
            // A new 1x1 bitmap is created on every call where the base class returns null.
            theBmp = Bitmap.createBitmap(1, 1, Bitmap.Config.RGB_565);
        }
        return theBmp;
    }
}
