/*
 * Shows a help page in a WebView, either loaded from a URL or rendered from an HTML string passed
 * in the intent. actionOpenUrl and actionOpenData each set the title plus one of the two content
 * extras. onCreate prefers the URL when it is non-empty and otherwise falls back to the data. A
 * WebViewClient shows the base activity's loading dialog when a page starts and dismisses it when
 * the page finishes.
 */
package com.pelvara.app.oa.mail.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.pelvara.app.oa.R;
import com.pelvara.design.SafeClickListener;

public class HelpPageActivity extends EmailBaseActivity {

  public static final String HELP_TITLE = "mail.help_title";
  public static final String HELP_URL = "mail.help_url";
  public static final String HELP_DATA = "mail.help_data";

  @BindView(R.id.help_content)
  WebView mWebView;

  public static void actionOpenUrl(Context context, String title, String url) {
    Intent intent = new Intent(context, HelpPageActivity.class);
    intent.putExtra(HELP_TITLE, title);
    intent.putExtra(HELP_URL, url);
    context.startActivity(intent);
  }

  public static void actionOpenData(Context context, String title, String data) {
    Intent intent = new Intent(context, HelpPageActivity.class);
    intent.putExtra(HELP_TITLE, title);
    intent.putExtra(HELP_DATA, data);
    context.startActivity(intent);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.layout_help_page);
    // Binding must follow setContentView so that mWebView exists before it is used below.
    ButterKnife.bind(this);

    setNaviTitle(getIntent().getStringExtra(HELP_TITLE));
    setNaviLeftListener(new SafeClickListener() {
      @Override
      public void onSingleClick(View v) {
        finish();
      }
    });

    // TextUtils.isEmpty treats both a missing and an empty URL extra as absent.
    if (!TextUtils.isEmpty(getIntent().getStringExtra(HELP_URL))) {
      mWebView.loadUrl(getIntent().getStringExtra(HELP_URL));
    } else {
      mWebView.getSettings().setDefaultTextEncodingName("utf-8");
      mWebView.loadData(getIntent().getStringExtra(HELP_DATA), "text/html", "utf-8");
    }

    mWebView.setWebViewClient(new WebViewClient() {
      @Override
      public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        showDialog();
      }

      @Override
      public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        dismissDialog();
      }
    });
  }
}
