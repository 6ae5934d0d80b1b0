package com.pelvara.app.oa.mail.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.json.JSONObject;

/**
 * Rich text editor on a WebView: the page holds one contenteditable element, the page reports its
 * HTML back on every edit, and getHtml returns the last HTML reported or set.
 */
public class RichEditor extends WebView {

    private static final String BRIDGE = "RichEditorBridge";

    private static final String EDITOR_PAGE = "<!DOCTYPE html><html><head>"
            + "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0, user-scalable=no\"/>"
            + "<style>html,body{margin:0;padding:0;}#editor{min-height:100%;padding:8px;outline:0;"
            + "word-wrap:break-word;}img{max-width:100%;height:auto;}</style></head><body>"
            + "<div id=\"editor\" contenteditable=\"true\"></div><script>"
            + "var RE={editor:document.getElementById('editor'),"
            + "report:function(){" + BRIDGE + ".onContentChanged(RE.editor.innerHTML);},"
            + "setHtml:function(html){RE.editor.innerHTML=html;RE.report();},"
            + "insertHtml:function(html){RE.editor.focus();document.execCommand('insertHTML',false,html);RE.report();}};"
            + "RE.editor.addEventListener('input',RE.report);"
            + "</script></body></html>";

    private volatile String contents = "";

    private boolean pageReady;

    public RichEditor(Context context) {
        this(context, null);
    }

    public RichEditor(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.webViewStyle);
    }

    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    public RichEditor(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        getSettings().setJavaScriptEnabled(true);
        addJavascriptInterface(new Bridge(), BRIDGE);
        setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                pageReady = true;
                // What was set before the page loaded is put into the editor now.
                exec("RE.setHtml(" + JSONObject.quote(contents) + ");");
            }
        });
        loadDataWithBaseURL("file:///android_asset/", EDITOR_PAGE, "text/html", "UTF-8", null);
    }

    public void setHtml(String html) {
        contents = html == null ? "" : html;
        if (pageReady) {
            exec("RE.setHtml(" + JSONObject.quote(contents) + ");");
        }
    }

    public String getHtml() {
        return contents;
    }

    /**
     * Inserts at the caret; before the page has loaded there is no caret, so the HTML is added at
     * the end.
     */
    public void insertHtml(String html) {
        if (html == null) {
            return;
        }
        if (pageReady) {
            exec("RE.insertHtml(" + JSONObject.quote(html) + ");");
        } else {
            contents = contents + html;
        }
    }

    private void exec(String script) {
        evaluateJavascript(script, null);
    }

    private class Bridge {
        @JavascriptInterface
        public void onContentChanged(String html) {
            contents = html == null ? "" : html;
        }
    }
}
