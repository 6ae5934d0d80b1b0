/*
 * onCreate reads the link and the number from the intent extras and picks an intent by the link's
 * path. It starts that intent, then always finishes, so the screen never stays open. Any other
 * path, a missing extra or no app to handle the intent leaves nothing started.
 */
package com.pelvara.app.oa.core.schema;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.airbnb.deeplinkdispatch.DeepLink;

/**
 * Hands the command links on to the phone: qywzk://command/tel?number=.. opens the dialer,
 * qywzk://command/sms?number=.. a new text message.
 */
public class RouteActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String link = getIntent().getStringExtra(DeepLink.URI);
        String number = getIntent().getStringExtra("number");
        if (link != null && number != null) {
            Uri uri = Uri.parse(link);
            Intent intent = null;
            if ("/tel".equals(uri.getPath())) {
                intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + number));
            } else if ("/sms".equals(uri.getPath())) {
                intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + number));
            }
            if (intent != null) {
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }
            }
        }
        finish();
    }
}
