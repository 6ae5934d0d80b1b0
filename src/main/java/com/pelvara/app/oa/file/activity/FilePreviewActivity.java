/*
 * Decides how a file is previewed, and shows documents in a WebView from the com.tencent.smtt SDK.
 * The static runActivity overloads check the model, check preview authority, and show a dialog
 * when the document viewer cannot handle the file name. Images that Fresco supports go to
 * ScanImagesActivity. Only other files start this activity, with the model and the source name as
 * extras. onCreate reads those extras into previewFile and fileSource, sets up the WebView and
 * loads a URL built by FilePreviewHelper.buildDocViewUrl. fileSource later decides which menu
 * items are visible and whether downloads from the page are allowed.
 */
package com.pelvara.app.oa.file.activity;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.ViewGroup;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.app.MessageAction;
import com.pelvara.app.oa.chat.db.ChatListManager;
import com.pelvara.app.oa.collection.CollectionUtil;
import com.pelvara.app.oa.file.preview.FilePreviewHelper;
import com.pelvara.app.oa.networkdisk.NetDiskNavigator;
import com.pelvara.app.oa.networkdisk.client.ui.disk.setting.FileOpenDefaultSettingsActivity;
import com.pelvara.app.oa.networkdisk.model.Access;
import com.pelvara.app.oa.networkdisk.model.NetDiskFileModel;
import com.pelvara.app.oa.networkdisk.util.DiskFileHelper;
import com.pelvara.app.oa.webactivity.base.CacheWebViewClient;
import com.pelvara.design.app.BaseActivity;
import com.pelvara.lib.account.model.Account;
import com.pelvara.lib.sdk.log.Logger;
import com.pelvara.lib.sdk.utils.AppHelper;
import com.tencent.smtt.export.external.interfaces.SslError;
import com.tencent.smtt.export.external.interfaces.SslErrorHandler;
import com.tencent.smtt.export.external.interfaces.WebResourceRequest;
import com.tencent.smtt.export.external.interfaces.WebResourceResponse;
import com.tencent.smtt.sdk.DownloadListener;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.lanritor.contact.ContactBookActivity;
import com.lanritor.contact.ContactBookParam;
import com.lanritor.file.model.CommonFileModel;
import com.lanritor.file.model.FileSource;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * Registered as the WebView's DownloadListener in initWebView, so downloads started inside
 * the page arrive at onDownloadStart.
 */
public class FilePreviewActivity extends BaseActivity implements DownloadListener {

    /**
     * Set in initWebView and used by every menu action and Snackbar, so it must exist before
     * loadContent or any menu call.
     */
    private WebView webView;
    /**
     * Read back from the intent in readExtras; for net-disk sources the code expects it to
     * be a NetDiskFileModel and casts it.
     */
    private CommonFileModel previewFile;
    private FileSource fileSource;

    /**
     * Single-file entry point that treats the file as coming from FileSource.NORMAL.
     */
    public static void runActivity(Context ctx, CommonFileModel fileModel) {
        runActivity(ctx, FileSource.NORMAL, fileModel);
    }

    public static void runActivity(Context ctx, FileSource fileSource, CommonFileModel fileModel) {
        if (ctx == null) {
            AppHelper.showToast("出错了，请稍后再试");
            return;
        }
        // Both url and name are required: url is what gets loaded, and name drives the viewer and
        // image checks below.
        if (fileModel == null || TextUtils.isEmpty(fileModel.url) || TextUtils.isEmpty(fileModel.name)) {
            AppHelper.showToast("文件链接不正确, 预览失败~");
            Logger.error("FilePreviewActivity", "Error run activity, fileModel or url is NULL");
            return;
        }
        // A null source must be replaced before this point, because fileSource.name() is called
        // when the intent is built.
        if (fileSource == null) {
            fileSource = FileSource.NORMAL;
        }
        // If authority is denied, this returns without starting anything.
        if (!FilePreviewHelper.checkPreviewAuthority(ctx, fileSource, fileModel)) {
            return;
        }
        // Files the document viewer cannot render never reach this activity; the helper's dialog
        // takes over.
        if (!FilePreviewHelper.isIDocViewSupported(ctx, fileModel.name)) {
            FilePreviewHelper.showPreviewDialog(ctx, fileModel, fileSource);
            return;
        }

        // A supported image opens alone in the image viewer, with no gallery of sibling files.
        if (DiskFileHelper.isImageFile(fileModel) && FilePreviewHelper.isFrescoSupported(ctx, fileModel.name)) {
            ScanImagesActivity.ActionForPreviewWithFileSource(ctx, fileModel.url, fileSource);
            return;
        }
        Intent intent = new Intent(ctx, FilePreviewActivity.class);
        // These extra keys must match the ones read in readExtras, which reads the model
        // with getSerializableExtra.
        intent.putExtra("com_pelvara_oa_file_activity_FilePreviewActivity_data_model", fileModel);
        // The source travels as its enum name and is turned back with FileSource.valueOf.
        intent.putExtra("com_pelvara_oa_file_activity_FilePreviewActivity_data_source", fileSource.name());
        ctx.startActivity(intent);
    }


    /**
     * Gallery entry point for a tapped file plus its siblings, using the NORMAL source.
     */
    public static void runActivity(Context ctx, CommonFileModel fileModel, Collection<CommonFileModel> fileModels) {
        runActivity(ctx, fileModel, FileSource.NORMAL, fileModels);
    }

    public static void runActivity(Context ctx, CommonFileModel fileModel, FileSource fileSource,
                                   Collection<CommonFileModel> fileModels) {
        if (ctx == null) {
            AppHelper.showToast("出错了，请稍后再试");
            return;
        }
        // Only a null collection is rejected here; an empty collection passes on as an empty
        // array.
        if (fileModels == null) {
            AppHelper.showToast("文件链接不正确, 预览失败");
            Logger.error("FilePreviewActivity", "Error run activity, fileModel is NULL");
            return;
        }
        if (fileSource == null) {
            fileSource = FileSource.NORMAL;
        }

        // Converts the collection to an array so the varargs overload below does the real work.
        runActivity(ctx, fileModel, fileSource, fileModels.toArray(new CommonFileModel[fileModels.size()]));
    }

    public static void runActivity(Context ctx, CommonFileModel fileModel, FileSource fileSource,
                                   CommonFileModel... fileModels) {
        if (ctx == null) {
            AppHelper.showToast("出错了，请稍后再试");
            return;
        }
        // An empty fileModels array passes this check; only null is rejected.
        if (fileModel == null || fileModels == null || TextUtils.isEmpty(fileModel.url) || TextUtils.isEmpty(fileModel.name)) {
            AppHelper.showToast("文件链接不正确, 预览失败");
            Logger.error("FilePreviewActivity", "Error run activity, fileModel, fileModels, or url is NULL");
            return;
        }
        if (!FilePreviewHelper.checkPreviewAuthority(ctx, fileSource, fileModel)) {
            return;
        }
        if (!FilePreviewHelper.isIDocViewSupported(ctx, fileModel.name)) {
            FilePreviewHelper.showPreviewDialog(ctx, fileModel, fileSource);
            return;
        }

        if (DiskFileHelper.isImageFile(fileModel) && FilePreviewHelper.isFrescoSupported(ctx, fileModel.name)) {

            // The image viewer gets every image URL from the sibling files, opened at the tapped
            // one. indexOf returns -1 when the tapped file's url is not among them.
            List<String> imageUrls = DiskFileHelper.getImageUrls(Arrays.asList(fileModels));
            int idx = imageUrls.indexOf(fileModel.url);
            ScanImagesActivity.ActionForPreview(ctx, imageUrls, idx);
            return;
        }
        Intent intent = new Intent(ctx, FilePreviewActivity.class);
        intent.putExtra("com_pelvara_oa_file_activity_FilePreviewActivity_data_model", fileModel);
        intent.putExtra("com_pelvara_oa_file_activity_FilePreviewActivity_data_source", fileSource.name());
        ctx.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters: the extras are read first, then the layout and toolbar are set up, then
        // the WebView is found and wired. Settings need the WebView, and loadContent needs both
        // previewFile and the configured view.
        super.onCreate(savedInstanceState);
        readExtras();
        setContentView(R.layout.activity_file_preview);
        initToolbar2();
        initWebView();
        configureWebSettings(webView);
        loadContent();
    }

    @Override
    protected void onDestroy() {
        // The WebView is removed from its parent before destroy() is called. Any exception during
        // teardown is caught and logged rather than thrown.
        try {
            if (webView != null) {
                ViewGroup parent = ((ViewGroup) webView.getParent());
                if (parent != null) {
                    parent.removeView(webView);
                }
                webView.removeAllViews();
                webView.destroy();
            }
            super.onDestroy();
        } catch (Exception e) {
            Logger.printStackIfErrorEnabled(e);
        }
    }

    /**
     * The title stays at the loading text until PreviewWebChromeClient.onReceivedTitle replaces
     * it.
     */
    private void initWebView() {
        setTitle(R.string.loading);
        webView = (WebView) findViewById(R.id.webview);
        webView.setWebChromeClient(new PreviewWebChromeClient(FilePreviewActivity.this));
        webView.setWebViewClient(new PreviewWebViewClient(FilePreviewActivity.this));
        webView.setOnLongClickListener(null);
        // The JavaScript name "imageListener" must match the window.imageListener call in the
        // script injected by onPageFinished.
        webView.addJavascriptInterface(new JsImageListener(FilePreviewActivity.this), "imageListener");
        webView.setDownloadListener(this);
    }

    /**
     * Pinch zoom is on while the on-screen zoom buttons are hidden. Wide viewport together with
     * overview mode fits the rendered document to the screen width.
     */
    private void configureWebSettings(WebView webView) {
        WebSettings settings = webView.getSettings();
        settings.setBuiltInZoomControls(true);
        settings.setSupportZoom(true);
        settings.setUseWideViewPort(true);
        settings.setDisplayZoomControls(false);

        settings.setAllowFileAccess(true);
        settings.setSupportMultipleWindows(true);

        settings.setDomStorageEnabled(true);
        // JavaScript is needed for the image-click script that onPageFinished injects.
        settings.setJavaScriptEnabled(true);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);

        settings.setLoadWithOverviewMode(true);
    }


    /**
     * This only reads the intent extras into previewFile and fileSource, so it
     * has to run before anything reads them.
     */
    private void readExtras() {
        Intent intent = getIntent();
        previewFile = (CommonFileModel) intent.getSerializableExtra("com_pelvara_oa_file_activity_FilePreviewActivity_data_model");
        String fileSourceStr = intent.getStringExtra("com_pelvara_oa_file_activity_FilePreviewActivity_data_source");

        // A missing source string falls back to NORMAL; a string that is not an enum name makes
        // valueOf throw IllegalArgumentException.
        if (TextUtils.isEmpty(fileSourceStr)) {
            fileSource = FileSource.NORMAL;
        } else {
            fileSource = FileSource.valueOf(fileSourceStr);
        }
    }

    /**
     * Picks one of three cases from the url's scheme. Any other scheme loads nothing and leaves
     * the page blank.
     */
    private void loadContent() {
        String url = previewFile != null ? previewFile.url : null;
        if (url == null) {
            // With no model or no url, a bundled empty page is shown.
            webView.loadUrl("file:///android_asset/empty.html");
            return;
        }
        if (url.startsWith("file://")) {
            // A local file is handed to another activity, and this one finishes so it does not
            // stay behind an empty screen.
            try {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            } catch (ActivityNotFoundException e) {
                Logger.debug(TAG, "No Activity found", e);
            }
            finish();
            return;
        }
        if (url.startsWith("http://") || url.startsWith("https://")) {
            url = FilePreviewHelper.buildDocViewUrl(url, previewFile.name, "utf-8");
            webView.loadUrl(url);
            return;
        }
    }

    /**
     * Runs on every menu preparation. COLLECTION hides the collect item. NET_DISK hides
     * save-to-net-disk and, without DOWNLOAD access, also hides collect, download and send.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        //FileSource.COLLECTION 不能再次进行收藏
        if (fileSource == FileSource.COLLECTION) {
            setMenuItemVisible(menu.findItem(R.id.collection), false);

        } else if (fileSource == FileSource.NET_DISK) {
            //设置不能保存到知识库
            setMenuItemVisible(menu.findItem(R.id.save_to_net_disk), false);
            //判断是否有下载，分享和收藏权限
            try {
                NetDiskFileModel netDiskFileModel = (NetDiskFileModel) previewFile;
                if (netDiskFileModel != null
                        && !netDiskFileModel.hasAccess(Access.DOWNLOAD)) {
                    //设置不能进行下载，收藏和分享功能
                    setMenuItemVisible(menu.findItem(R.id.collection), false);
                    setMenuItemVisible(menu.findItem(R.id.download), false);
                    setMenuItemVisible(menu.findItem(R.id.send_to_contact), false);
                }
            } catch (ClassCastException e) {
                // If the model is not a NetDiskFileModel, only a log line is written and the
                // access-based items stay visible.
                Logger.debug(TAG, "%s cannot be cast to NetDiskFileModel", previewFile.getClass().getSimpleName());
            }
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning true makes the inflated menu show; onPrepareOptionsMenu then adjusts its
        // items.
        getMenuInflater().inflate(R.menu.menu_file_preview, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean ret = true;
        switch (item.getItemId()) {
            case R.id.refresh:
                webView.reload();
                break;
            case R.id.default_open:
                FileOpenDefaultSettingsActivity.run(this);
                break;
            case R.id.open_in_browser:
                Intent intent = new Intent(Intent.ACTION_VIEW);
                // Uses the WebView's current url, which is the viewer page, not the raw file url;
                // anything that is not http or https is refused.
                String url = webView.getUrl();
                if (TextUtils.isEmpty(url) || (!url.startsWith("http://") && !url.startsWith("https://"))) {
                    Snackbar.make(webView, "无法在浏览器打开此页面", Snackbar.LENGTH_LONG).show();
                    break;
                }
                intent.setData(Uri.parse(url));
                try {
                    startActivity(intent);
                } catch (Exception e) {
                    Snackbar.make(webView, "您的手机似乎没有浏览器哦～", Snackbar.LENGTH_LONG).show();
                }
                break;
            case R.id.download:
                if (previewFile == null || TextUtils.isEmpty(previewFile.url)) {
                    Snackbar.make(webView, "无法下载此文件，请检查文件是否正确", Snackbar.LENGTH_LONG).show();
                    break;
                }
                intent = new Intent(Intent.ACTION_VIEW);
                // Only the characters that would end or break the query value are escaped.
                String attname = String.valueOf(previewFile.name).replace("%", "%25").replace("&", "%26").replace("#", "%23").replace("?", "%3F");
                String downloadUrl = previewFile.url + (previewFile.url.contains("?") ?
                        (previewFile.url.contains("attname=") ? "" : "&attname=" + attname)
                        : ("?attname=" + attname));
                intent.setData(Uri.parse(downloadUrl));
                try {
                    startActivity(intent);
                } catch (Exception e) {
                    Logger.debug(TAG, "No Activity found", e);
                    Snackbar.make(webView, "无法下载此文件，请检查文件是否正确", Snackbar.LENGTH_LONG).show();
                }
                break;
            case R.id.collection:
                // Records a collection entry for the current user from the file's id, length and
                // name; the success Snackbar is shown as soon as this call returns.
                CollectionUtil.collectAttachMessage(this,
                        null,
                        null,
                        Account.getInstance().getUserId(),
                        previewFile.id,
                        previewFile.length,
                        previewFile.name);
                Snackbar.make(webView, "收藏成功", Snackbar.LENGTH_SHORT).show();
                break;
            case R.id.save_to_net_disk:
                //保存至知识库
                NetDiskNavigator.getInstance().chooseFolderAndFiles(this, new ArrayList(), Collections.singletonList(previewFile));
                Snackbar.make(webView, "保存到知识库成功", Snackbar.LENGTH_SHORT).show();
                break;
            //发送给联系人
            case R.id.send_to_contact:
                //区别转发单条文件的情况
                //分享文件并显示ContactActivity
                MessageAction.getInstance().forwardType = 2;
                //记录选中的消息（单条）
                MessageAction.getInstance().forwardFile = previewFile;

                // MessageAction's forwardType and forwardFile are set above before the contact
                // picker opens. The picker is single-select and is given the visible chat ids.
                ContactBookActivity.runActivity(this, ContactBookParam
                        .buildSingleSelectForForword("选择联系人", ChatListManager.getInstance().getVisibleChatIds(), MessageAction.buildISelect()), false);

                break;
            default:
                ret = super.onOptionsItemSelected(item);
                break;
        }
        return ret;
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back always finishes the activity instead of going back in WebView history. The menu key
        // is consumed and does nothing.
        boolean ret = true;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                finish();
                break;
            case KeyEvent.KEYCODE_MENU:
                break;
            default:
                ret = super.onKeyDown(keyCode, event);
                break;
        }
        return ret;
    }

    @Override
    public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
        // Only net-disk files are checked for DOWNLOAD access. A model that fails the cast aborts
        // the download, while onPrepareOptionsMenu in the same case leaves items visible.
        if (fileSource == FileSource.NET_DISK) {
            try {
                NetDiskFileModel model = (NetDiskFileModel) previewFile;
                if (!model.hasAccess(Access.DOWNLOAD)) {
                    android.widget.Toast.makeText(this, "您没有下载该文件的权限, 请联系管理员~", android.widget.Toast.LENGTH_SHORT).show();
                    return;
                }
            } catch (ClassCastException e) {
                Logger.debug(TAG, "%s cannot be cast to NetDiskFileModel", previewFile.getClass().getSimpleName());
                return;
            }
        }
        // formatFileSize turns the byte count into readable text; it is used only in this log
        // line.
        Logger.debug(TAG, "download------------> \nurl: %s\nuserAgent: %s\ncontentDisposition: %s\nmimetype: %s\ncontentLength:%s",
                url, userAgent, contentDisposition, mimetype, android.text.format.Formatter.formatFileSize(this, contentLength));
        try {
            // The download is handed to whatever app handles ACTION_VIEW for the url; if none
            // exists, a toast is shown instead.
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(url));
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            android.widget.Toast.makeText(this, "文件链接不正确，无法下载该文件~", android.widget.Toast.LENGTH_SHORT).show();
            Logger.debug(TAG, "FAILED to download file", e);
        }
    }

    /**
     * Registered as the page's "imageListener" object; it holds only the context it was given.
     */
    private class JsImageListener {
        private Context context;

        public JsImageListener(Context context) {
            this.context = context;
        }
    }

    /**
     * The false passed to CacheWebViewClient is forwarded as it stands.
     */
    private class PreviewWebViewClient extends CacheWebViewClient {
        public PreviewWebViewClient(Activity activity) {
            super(activity, false);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if (TextUtils.isEmpty(url)) {
                view.loadUrl("file:///android_asset/empty.html");
            } else if (url.startsWith("http://") || url.startsWith("https")) {
                view.loadUrl(url);
            }
            return true;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            Logger.debug(TAG, "onPageFinished: " + url);

            // After every page load, including the blank asset page, this script sets an onclick
            // on each img that calls window.imageListener.onClickImage with the image's src.
            webView.loadUrl("javascript:(function() {var objects = document.getElementsByTagName(\"img\"); for(var i = 0; i < objects.length; i++) {    objects[i].onclick = function() {       window.imageListener.onClickImage(this.src);     }}})()");

        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            // A failed load is replaced by the bundled empty page, so the WebView's error page is
            // not shown.
            view.loadUrl("file:///android_asset/empty.html");
            Logger.error(TAG, "error(Deprecated): " + errorCode);
        }

        @Override
        public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
            super.onReceivedHttpError(view, request, errorResponse);
            // HTTP errors are only logged; the page that came back stays on screen.
            Logger.error(TAG, "onReceivedHttpError: " + errorResponse.toString());
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError sslError) {
            super.onReceivedSslError(view, handler, sslError);
            // Any SSL error cancels the request rather than going on with it.
            handler.cancel();
        }
    }

    private class PreviewWebChromeClient extends WebChromeClient {
        private Activity activity;

        public PreviewWebChromeClient(Activity activity) {
            this.activity = activity;
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
            // Forwards load progress (0 to 100) to the activity's progress indicator.
            activity.setProgress(newProgress);
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            Logger.debug(TAG, "title: %s", title);
            // Both branches set the title to previewFile.name, so the page title never shows
            // unless it equals the file name. A null model leaves the loading title in place.
            if (previewFile != null) {
                if (TextUtils.equals(title, previewFile.name)) {
                    FilePreviewActivity.this.setTitle(title);
                } else {
                    FilePreviewActivity.this.setTitle(previewFile.name);
                }
            }
            super.onReceivedTitle(view, title);
        }

        // Fall back to a 1x1 placeholder when no default poster is available
        @Override
        public Bitmap getDefaultVideoPoster() {
            Bitmap poster = super.getDefaultVideoPoster();
            if (poster == null) {
                // RGB_565 uses two bytes per pixel, so the fallback poster costs two bytes.
                poster = Bitmap.createBitmap(1, 1, Bitmap.Config.RGB_565);
            }
            return poster;
        }
    }


}
