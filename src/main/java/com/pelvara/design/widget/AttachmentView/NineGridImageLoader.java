package com.pelvara.design.widget.AttachmentView;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.ImageView;

import com.facebook.drawee.view.SimpleDraweeView;

/**
 * Shows a grid picture through Fresco: a web address as it is, a local path as a file.
 */
public class NineGridImageLoader {

    public void onDisplayImage(Context context, ImageView imageView, String url) {
        Uri uri = toUri(url);
        if (imageView instanceof SimpleDraweeView) {
            ((SimpleDraweeView) imageView).setImageURI(uri);
        } else {
            imageView.setImageURI(uri);
        }
    }

    static Uri toUri(String url) {
        if (TextUtils.isEmpty(url)) {
            return Uri.EMPTY;
        }
        if (url.startsWith("/")) {
            return Uri.fromFile(new java.io.File(url));
        }
        return Uri.parse(url);
    }
}
