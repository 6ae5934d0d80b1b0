package com.pelvara.lib.sdk.utils;

import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;

import com.pelvara.lib.sdk.log.Logger;

/**
 * Chrome client of the app's web pages: the page's console goes to the app log.
 */
public class CommonWebChromeClient extends WebChromeClient {

    @Override
    public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
        Logger.debug("WebConsole", String.format("%s:%d %s", consoleMessage.sourceId(), consoleMessage.lineNumber(),
                consoleMessage.message()));
        return super.onConsoleMessage(consoleMessage);
    }
}
