/*
 * Runs the registration flow in the shared web screen and guards leaving it: until a page whose
 * URL contains /success.html finishes, both the toolbar back arrow and the back key ask for
 * confirmation before closing. The activity also closes on any AccountFlags event received through
 * EventBus, registered in onCreate and unregistered in onDestroy.
 */
package com.pelvara.app.oa.webactivity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.webkit.WebView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.pelvara.app.oa.R;
import com.pelvara.design.SafeClickListener;
import com.pelvara.lib.account.event.AccountFlags;

import de.greenrobot.event.EventBus;

public class RegisterActivity extends WebActivity {

    /**
     * Builds params with the given title, no menu and the register source flag.
     */
    public static void runRegisterActivity(Context context, String url, String title) {
        Params params = new Params(url);
        params.setTitle(title).setMenuFlag(Params.FLAG_M_NONE)
                .setFromFlag(Params.FlAG_FROM_REGISTER);
        runRegisterActivity(context, params);
    }

    public static void runRegisterActivity(Context context, Params params) {
        Intent intent = new Intent(context, RegisterActivity.class);
        // Params travel under the webactivity.params extra.
        intent.putExtra("webactivity.params", params);
        context.startActivity(intent);
    }

    boolean successLoaded = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The isRegistered guard avoids a second registration, which EventBus rejects by throwing.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    protected void initToolbar2() {
        super.initToolbar2();
        // Routes the toolbar arrow through onBackPressed so it gets the same confirmation.
        toolbar.setNavigationOnClickListener(new SafeClickListener() {
            @Override
            public void onSingleClick(View view) {
                RegisterActivity.this.onBackPressed();
            }
        });
    }

    /**
     * Any account flag event closes the screen, whatever its value.
     */
    public void onEvent(AccountFlags accountFlags) {
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Override
    protected WebActivityViewClient createWebViewClient() {
        return new WebActivityViewClient() {

            @Override
            public void onPageFinished(WebView webView, String url) {
                super.onPageFinished(webView, url);
                // Once the success page has loaded, back closes without asking, even after
                // navigating away.
                if (url.contains("/success.html")) {
                    successLoaded = true;
                }
            }
        };
    }

    private void showExitDialog() {
        new MaterialDialog.Builder(this).content(getString(R.string.register_cancel_title))
                .positiveText(getString(R.string.exit)).negativeText(getString(R.string.cancel))
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        finish();
                    }
                }).build().show();
    }

    @Override
    public void onBackPressed() {
        // Before success, back shows a dialog whose exit button finishes and whose cancel button
        // leaves the screen open.
        if (!successLoaded) {
            showExitDialog();
        } else {
            finish();
        }
    }

}
