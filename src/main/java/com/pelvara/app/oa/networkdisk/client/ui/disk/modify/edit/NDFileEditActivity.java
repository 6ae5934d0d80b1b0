/*
 * Shows a network-disk file in a WebView. onCreate reads the file model from the intent and asks
 * the presenter to load it. The presenter answers through the BrowserView callbacks: onUrlReceived
 * hides the empty view and loads the URL, and loadErrorPage shows the message instead. The
 * presenter can also call setTitle, which builds the title bar and wires the ok menu item to a
 * share request. The presenter field is declared as the base type, so each use casts it back to
 * the WebFilePresenter that buildPresenter returns.
 */
package com.pelvara.app.oa.networkdisk.client.ui.disk.modify.edit;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.networkdisk.client.mvp.BasePresenter;
import com.pelvara.app.oa.networkdisk.client.mvp.MVPBaseActivity;
import com.pelvara.app.oa.networkdisk.client.mvp.impl.DocumentPresenter;
import com.pelvara.app.oa.networkdisk.client.mvp.presenter.WebFilePresenter;
import com.pelvara.app.oa.networkdisk.client.mvp.view.BrowserView;
import com.pelvara.design.widget.emptyView.EmptyView;
import com.pelvara.lib.sdk.log.Logger;
import com.lanritor.file.model.CommonFileModel;

public class NDFileEditActivity extends MVPBaseActivity implements BrowserView {
    @BindView(R.id.webview)
    WebView mWebView;
    @BindView(R.id.empty_view)
    EmptyView mEmptyView;

    @Override
    protected BasePresenter createPresenter() {
        // Subclasses can supply a different presenter by overriding the protected buildPresenter,
        // but the casts elsewhere require it to remain a WebFilePresenter.
        return buildPresenter();
    }

    public static void launch(Context context, CommonFileModel fileModel) {
        Intent intent = new Intent(context, NDFileEditActivity.class);
        // "file_model" is the key onCreate reads the model back from.
        intent.putExtra("file_model", fileModel);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.net_disk_file_edit_activity);

        ButterKnife.bind(this);

        // Null if the activity was started without the extra, and the presenter then receives
        // null.
        CommonFileModel fileModel = (CommonFileModel) getIntent().getSerializableExtra("file_model");

        ((WebFilePresenter) presenter).loadWebFile(fileModel);

        initWebView();
    }

    private void initWebView() {
        // Looks up the same R.id.webview view that ButterKnife.bind already assigned.
        mWebView = (WebView) findViewById(R.id.webview);
        mWebView.setWebChromeClient(new WebChromeClient());
        mWebView.setWebViewClient(new WebViewClient());
        mWebView.setOnLongClickListener(null);
        configureWebSettings(mWebView);
    }

    private void configureWebSettings(WebView webView) {
        WebSettings settings = webView.getSettings();
        // Pinch zoom is enabled while the on-screen zoom buttons stay hidden. Wide viewport
        // together with overview mode scales the page to the screen width.
        settings.setBuiltInZoomControls(true);
        settings.setSupportZoom(true);
        settings.setUseWideViewPort(true);
        settings.setDisplayZoomControls(false);
        settings.setAllowFileAccess(true);
        settings.setSupportMultipleWindows(true);
        settings.setDomStorageEnabled(true);
        settings.setJavaScriptEnabled(true);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        settings.setLoadWithOverviewMode(true);
    }

    @Override
    public void setTitle(String title) {
        // Registers this activity for menu callbacks, which onMenuItemSelected handles.
        initTitle(title, 1);
        setOnMenuItemSelectedListener(this);
    }


    @Override
    public boolean onMenuItemSelected(int id) {
        if (id == R.id.ok) {
            ((WebFilePresenter) presenter).requestShare();
        }
        // Returns true for every id, so each selection counts as handled.
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A failure in destroy is logged rather than allowed to crash teardown.
        try {
            mWebView.destroy();
        } catch (Exception e) {
            Logger.printException(e);
        }
    }

    protected WebFilePresenter buildPresenter() {
        // The activity serves as both the context and the BrowserView that receives the callbacks.
        return new WebFilePresenter(this, this, new DocumentPresenter(this));
    }


    @Override
    public void onUrlReceived(String url) {
        hideView(mEmptyView);
        mWebView.loadUrl(url);
    }

    @Override
    public void loadErrorPage(String errorMessage) {
        showView(mEmptyView);
        mEmptyView.setMessage(errorMessage);
    }
}
