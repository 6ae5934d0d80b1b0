/*
 * Holds an image sent as a data URI string and turns it into a Bitmap on request.
 */
package com.pelvara.lib.account.model;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.pelvara.lib.sdk.utils.Base64Decoder;

import java.io.Serializable;

public class ActivePic implements Serializable {
    public String base;//":"data:image/png;base64,iVBORw0KGgoAAAN"

    @Nullable
    public Bitmap getBitmap() {
        Bitmap bitmap = null;
        // Drops the first 22 characters, the length of the "data:image/png;base64," prefix shown
        // on the field, and decodes the rest; an empty or short string, a decoding exception or
        // bytes BitmapFactory cannot read all give null.
        if (TextUtils.isEmpty(base) || base.length() < 22) return bitmap;
        String splitBase = base.substring(22);
        try {
            byte[] byteArray = Base64Decoder.decode(splitBase);
            if (byteArray != null) {
                bitmap = BitmapFactory.decodeByteArray(byteArray, 0, byteArray.length);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bitmap;
    }
}
